package com.garvidex.forextrading;

import static com.garvidex.forextrading.StandIn.await;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does, under Robolectric (the host here, standing for the phone),
 * against the web service's stand-in, and prints what LessonList shows. Not part of the test run:
 * README's start command runs it with -Dtest=ShowLessons.
 */
public class ShowLessons extends StandIn {
    @Test
    public void showLessons() throws Exception {
        Activity activity = Robolectric.buildActivity(LessonList.class).setup().get();
        ListView list = activity.findViewById(R.id.lesson_list);
        await(() -> list.getAdapter() != null);
        System.out.println("LessonList: " + activity.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
    }
}
