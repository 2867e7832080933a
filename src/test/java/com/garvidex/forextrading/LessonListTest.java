/*
 * Starts LessonList against the web service that StandIn runs and checks the list, a tap, an empty
 * course and an unreachable server. Volley delivers replies on the main looper, so each check
 * waits through await.
 */
package com.garvidex.forextrading;

import static com.garvidex.forextrading.StandIn.await;
import static com.garvidex.forextrading.StandIn.serverDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LessonListTest extends StandIn {
    @Test
    public void launcherListsCourseOneAndATapStartsTheLessonsTest() throws Exception {
        Activity activity = Robolectric.buildActivity(LessonList.class).setup().get();
        ListView list = activity.findViewById(R.id.lesson_list);
        await(() -> list.getAdapter() != null);
        // The server's data gives course 1 three lessons, with "Pips and Lots" at position 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pips and Lots", list.getAdapter().getItem(1));

        // A leftover result row, so the tap has something it must visibly delete.
        ContentValues previous = new ContentValues();
        previous.put("is_right", 1);
        activity.openOrCreateDatabase("instaforex", 0, null).insert("test_result", null, previous);
        list.performItemClick(null, 1, 1);

        assertEquals(0, TestActivityTest.rows("select count(*) from test_result"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("yes", intent.getStringExtra("is_first_time"));
        // Position 1 maps through lesson_ids to lesson id 2.
        assertEquals(2, intent.getExtras().getInt("lesson_id"));
        assertEquals("Pips and Lots", intent.getStringExtra("lesson_name"));
        assertEquals(1, intent.getIntExtra("course_id", 0));
        // The default is true, so the assertion passes only if a false extra was sent; no night
        // preference is stored here.
        assertFalse(intent.getBooleanExtra("dayNightMode", true));
    }

    @Test
    public void courseWithoutLessonsShowsTheServerMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonList.class);
        // Course 9 has no lessons on the server, so the reply carries success "0" and its message
        // becomes the toast.
        intent.putExtra("course_id", 9);
        intent.putExtra("course_name", "Empty");
        Activity activity = Robolectric.buildActivity(LessonList.class, intent).setup().get();

        await(() -> "No lessons for this course".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Empty", activity.getTitle().toString());
    }

    @Test
    public void serverDownSaysSo() throws Exception {
        // Points the URL at a free port where nothing listens, so only the error listener's toast
        // can appear.
        serverDown();
        Robolectric.buildActivity(LessonList.class).setup();
        await(() -> "Could not load the lessons.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
