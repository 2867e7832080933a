/*
 * Sets a static instance in onCreate, so getInstance returns null until the application has been
 * created. It also creates the three test tables if they are absent, so activities can delete from
 * them and insert into them without creating them first. The single RequestQueue is built lazily
 * on the first addToRequestQueue call.
 */
package com.garvidex.forextrading.common;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that every screen posts to, and creates the test
 * tables of the "instaforex" database when they are absent.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        SQLiteDatabase db = openOrCreateDatabase("instaforex", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS test_question(_id INTEGER PRIMARY KEY, question_id INTEGER, question TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS test_answer(_id INTEGER PRIMARY KEY, question_id INTEGER, answer_id INTEGER, answer TEXT, is_right INTEGER)");
        // test_result links a test_question_id to a test_answer_id and copies is_right, which
        // ResultActivity counts.
        db.execSQL("CREATE TABLE IF NOT EXISTS test_result(_id INTEGER PRIMARY KEY, test_question_id INTEGER, test_answer_id INTEGER, is_right INTEGER)");
        // Only this schema handle is closed; each activity opens its own.
        db.close();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Built from the application context so the queue outlives any one activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
