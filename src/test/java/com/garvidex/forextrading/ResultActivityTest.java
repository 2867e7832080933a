/*
 * Plays a full three-question test of lesson 1 through TestActivity, then checks the score screen
 * and where its back key leads.
 */
package com.garvidex.forextrading;

import static com.garvidex.forextrading.StandIn.next;
import static com.garvidex.forextrading.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;


import org.junit.Test;

public class ResultActivityTest extends StandIn {
    @Test
    public void lastConfirmShowsTheScoreOfTheAnswersGiven() throws Exception {
        // Lesson 1, day mode, already showing "1 / 3".
        Activity screen = TestActivityTest.firstQuestion();
        // Question 1 right (option 2), question 2 wrong (option 2), question 3 right (option 4).
        for (int option : new int[] {R.id.option2, R.id.option2, R.id.option4}) {
            screen.findViewById(option).performClick();
            screen.findViewById(R.id.btn_confirm).performClick();
            // Each confirm starts the next screen from its intent, so the third confirm leads to
            // ResultActivity.
            screen = next(screen);
        }

        assertEquals(ResultActivity.class, screen.getClass());
        assertEquals("What is Forex?", text(screen, R.id.lbllesson_name));
        // Right, wrong, right: two of the three rows in test_result have is_right = 1.
        assertEquals("2 of 3 right", text(screen, R.id.lblscore));

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(LessonList.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("course_id", 0));
        // "Basics" and course 1 come from TestActivityTest.open and are passed through each
        // screen.
        assertEquals("Basics", back.getStringExtra("course_name"));
    }
}
