/*
 * Counts the rows of test_result and those with is_right = 1, and shows them as "r of n right"
 * under the lesson name from the intent. The back key passes course_id, course_name and
 * dayNightMode on to a new LessonList. Both paths read getIntent().getExtras(), so the activity
 * needs an intent with extras.
 */
package com.garvidex.forextrading;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Shows the score of the test just taken: right answers of all answered, counted from
 * test_result, which LessonList empties before each test.
 */
public class ResultActivity extends AppCompatActivity {
    private TextView lbllesson_name, lblscore;

    private Context context = this;
    private static final String DATABASE_NAME = "instaforex";
    private boolean dayNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        lbllesson_name = findViewById(R.id.lbllesson_name);
        lblscore = findViewById(R.id.lblscore);
        // Kept only to hand back to LessonList; this screen applies no night mode itself.
        dayNight = getIntent().getExtras().getBoolean("dayNightMode");

        SQLiteDatabase mDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        // sum(is_right = 1) adds 1 for each row whose is_right equals 1. Rows with is_right 1, 0
        // and 1 give count 3 and sum 2, which displays as "2 of 3 right".
        Cursor result = mDatabase.rawQuery("select count(*), sum(is_right = 1) from test_result", null);
        result.moveToFirst();
        lbllesson_name.setText(getIntent().getExtras().getString("lesson_name"));
        lblscore.setText(result.getInt(1) + " of " + result.getInt(0) + " right");
        result.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes and restarts LessonList for the same course. Returning true consumes the key,
        // so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, LessonList.class);
            intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
            intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
            intent.putExtra("dayNightMode", dayNight);
            finish();
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
