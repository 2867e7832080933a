/*
 * Drives TestActivity through its intent and views. It covers loading a lesson's test into
 * test_question and test_answer, picking and confirming options, recording results in test_result,
 * moving between screens and night mode. The static helpers open, firstQuestion, rows, background
 * and color are shared with ResultActivityTest. rows opens the same instaforex database the app
 * uses.
 */
package com.garvidex.forextrading;

import static com.garvidex.forextrading.StandIn.await;
import static com.garvidex.forextrading.StandIn.next;
import static com.garvidex.forextrading.StandIn.serverDown;
import static com.garvidex.forextrading.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garvidex.forextrading.common.DarkModePrefManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TestActivityTest extends StandIn {
    @After
    public void dayMode() {
        // The default night mode is static, process-wide state that the night-mode test switches
        // on; resetting it keeps it from carrying into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Starts the test of a lesson of course 1 as LessonList does. */
    static Activity open(int lessonId, boolean night) {
        // The same extras LessonList sends on a tap. lesson_name and the course are fixed whatever
        // lessonId is.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        intent.putExtra("is_first_time", "yes");
        intent.putExtra("lesson_id", lessonId);
        intent.putExtra("lesson_name", "What is Forex?");
        intent.putExtra("course_id", 1);
        intent.putExtra("course_name", "Basics");
        intent.putExtra("dayNightMode", night);
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    static Activity firstQuestion() throws InterruptedException {
        Activity activity = open(1, false);
        // "1 / 3" means the test has loaded with three questions.
        await(() -> text(activity, R.id.lbltracecount).equals("1 / 3"));
        return activity;
    }

    /**
     * Returns column 0 of the first row, meant for count queries, which always yield exactly one
     * row.
     */
    static int rows(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("instaforex", 0, null);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static int background(Activity activity, int id) {
        // The view's background must be a plain ColorDrawable, or the cast throws.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void firstScreenStoresTheTestAndShowsTheFirstQuestion() throws Exception {
        Activity activity = firstQuestion();

        assertEquals("What does Forex trade?", text(activity, R.id.question));
        assertEquals("Stocks", text(activity, R.id.option1));
        assertEquals("Currencies", text(activity, R.id.option2));
        assertEquals("Bonds", text(activity, R.id.option3));
        assertEquals("Commodities", text(activity, R.id.option4));
        assertEquals(3, rows("select count(*) from test_question"));
        // Three questions with four answers each give 12 rows.
        assertEquals(12, rows("select count(*) from test_answer"));
        // The progress dialog must be dismissed once the test has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lessonWithoutTestShowsTheServerMessage() throws Exception {
        Activity activity = open(3, false);
        await(() -> "No test for this lesson".equals(ShadowToast.getTextOfLatestToast()));
        // Lesson 3 has no test, so no question is loaded and the counter stays empty.
        assertEquals("", text(activity, R.id.lbltracecount));
    }

    @Test
    public void serverDownClosesTheProgressDialogAndSaysSo() throws Exception {
        serverDown();
        Activity activity = open(1, false);
        // The error path dismisses the dialog, so waiting for that also waits for the toast.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Could not load the test.", ShadowToast.getTextOfLatestToast());
        // With no question loaded, tapping an option must not throw.
        activity.findViewById(R.id.option1).performClick();
    }

    @Test
    public void tappingAnOptionPicksItAndResetsTheOthers() throws Exception {
        Activity activity = firstQuestion();
        activity.findViewById(R.id.option1).performClick();
        activity.findViewById(R.id.option3).performClick();

        // Tapping option1 and then option3 checks that the earlier pick resets: only the last pick
        // gets colorPrimaryDark, and the confirm button turns colorPrimary.
        assertEquals(color(R.color.colorPrimaryDark), background(activity, R.id.option3));
        assertEquals(color(R.color.colorAccent), background(activity, R.id.option1));
        assertEquals(color(R.color.colorAccent), background(activity, R.id.option2));
        assertEquals(color(R.color.colorAccent), background(activity, R.id.option4));
        assertEquals(color(R.color.colorPrimary), background(activity, R.id.btn_confirm));
    }

    @Test
    public void confirmWithoutAPickAsksForOne() throws Exception {
        Activity activity = firstQuestion();
        // Confirming with nothing picked must toast, start no screen and record nothing.
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals("Please select one option..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, rows("select count(*) from test_result"));
    }

    @Test
    public void confirmingAPickRecordsItAndOpensTheNextQuestion() throws Exception {
        Activity activity = firstQuestion();
        activity.findViewById(R.id.option2).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();

        // Option 2 of question 1 is answer 112, which is stored as right.
        assertEquals(1, rows("select count(*) from test_result where test_answer_id = 112 and is_right = 1"));
        assertTrue(activity.isFinishing());
        Activity second = next(activity);
        // The next screen, built from the started intent, shows question 2.
        assertEquals("2 / 3", text(second, R.id.lbltracecount));
        assertEquals("Which pair is EUR/USD?", text(second, R.id.question));
        assertEquals("Euro against US dollar", text(second, R.id.option1));
    }

    @Test
    public void closeAndBackOpenTheLessonListOfTheCourse() throws Exception {
        // Two activities, one left through test_close and one through the back key. Both must
        // finish and start LessonList for course 1 "Basics".
        Activity closed = firstQuestion();
        closed.findViewById(R.id.test_close).performClick();
        Activity backed = firstQuestion();
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        for (Activity activity : new Activity[] {closed, backed}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(LessonList.class.getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getIntExtra("course_id", 0));
            assertEquals("Basics", intent.getStringExtra("course_name"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void nightModeUsesTheNightThemeAndNightOptionColours() throws Exception {
        // commit writes the preference synchronously, before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(DarkModePrefManager.PREF_NAME, 0)
                .edit().putBoolean(DarkModePrefManager.KEY_NIGHT_MODE, true).commit();
        Activity activity = open(1, true);
        await(() -> text(activity, R.id.lbltracecount).equals("1 / 3"));
        activity.findViewById(R.id.option1).performClick();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // In night mode an unpicked option's text uses statusBarColor.
        assertEquals(color(R.color.statusBarColor), ((TextView) activity.findViewById(R.id.option2)).getCurrentTextColor());
        activity.findViewById(R.id.test_close).performClick();
        // Close forwards the night flag it received.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("dayNightMode", false));
    }
}
