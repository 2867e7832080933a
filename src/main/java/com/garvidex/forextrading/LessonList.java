/*
 * Fetches one course's lessons from the web service through Volley and shows their names. A tap
 * then hands over to TestActivity. course_id is read from the extras before getData runs, and
 * getParams reads that field when Volley sends the request. The response fills lesson_ids and
 * lesson_names in the same order, so one list position indexes both, and the adapter is built from
 * lesson_names. A non-cancelable progress dialog covers the screen until either the reply or the
 * error listener calls hidePDialog.
 */
package com.garvidex.forextrading;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvidex.forextrading.common.AppController;
import com.garvidex.forextrading.common.DarkModePrefManager;
import com.garvidex.forextrading.common.WebserviceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: lists the lessons of one course from the web service. Started with no extras it
 * shows course 1. Tapping a lesson clears the previous test's rows and starts that lesson's test.
 */
public class LessonList extends AppCompatActivity {
    private ListView lesson_list;

    private Context context = this;
    ProgressDialog pDialog;
    /**
     * Stays 1 when the activity starts without extras or the extras lack "course_id".
     */
    private int course_id = 1;
    private String course_name;
    /**
     * Parallel to lesson_names: element i of each is the lesson shown at list position i. Nothing
     * clears them; getData runs once per onCreate.
     */
    private ArrayList<Integer> lesson_ids = new ArrayList<>();
    private ArrayList<String> lesson_names = new ArrayList<>();
    /**
     * The database whose test tables AppController creates, and from which ResultActivity counts
     * the score.
     */
    private static final String DATABASE_NAME = "instaforex";
    private SQLiteDatabase mDatabase;
    /**
     * Read once from DarkModePrefManager and forwarded to TestActivity as "dayNightMode".
     */
    private boolean dayNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applied while the activity is created already
        // uses night mode. A false preference leaves the current default mode untouched.
        dayNight = new DarkModePrefManager(this).isNightMode();
        if (dayNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lesson_list);

        lesson_list = findViewById(R.id.lesson_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Passing course_id as the fallback keeps 1 when the key is absent. course_name stays
            // null then, and the default title is kept.
            course_id = extras.getInt("course_id", course_id);
            course_name = extras.getString("course_name");
        }
        if (course_name != null) setTitle(course_name);
        mDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);

        lesson_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Empties all three test tables so ResultActivity counts only the answers of the
                // test about to start. LessonListTest checks that a leftover test_result row is
                // gone after a tap.
                mDatabase.delete("test_question", null, null);
                mDatabase.delete("test_answer", null, null);
                mDatabase.delete("test_result", null, null);

                Intent intent = new Intent(context, TestActivity.class);
                intent.putExtra("is_first_time", "yes");
                // The cast unboxes the Integer so the extra is stored as an int, which getInt
                // reads back. Example: the tap on position 1 in LessonListTest sends lesson_id 2.
                intent.putExtra("lesson_id", (int) lesson_ids.get(position));
                intent.putExtra("lesson_name", lesson_names.get(position));
                intent.putExtra("course_id", course_id);
                intent.putExtra("course_name", course_name);
                intent.putExtra("dayNightMode", dayNight);
                // Finishing takes the list off the back stack. TestActivity's close and
                // ResultActivity's back key start a new LessonList with the course extras instead.
                finish();
                startActivity(intent);
            }
        });
        getData();
    }

    /**
     * Posts course_id and expects a JSON array: element 0 carries "success" and "message", and
     * elements 1..n are lessons with "id" and "lesson_name".
     */
    private void getData() {
        // Not cancelable, so it stays up until one of the two listeners dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        String url = WebserviceUtility.getURL() + "ws_lesson.php";
        StringRequest calrequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hidePDialog();
                        try {
                            JSONArray resp_array = new JSONArray(response);
                            JSONObject respObj = resp_array.getJSONObject(0);

                            // success is compared as the string "1"; any other value shows the
                            // server's message. The loop starts at 1 to skip the status element,
                            // so a successful reply with no lesson elements yields an empty list.
                            if (respObj.getString("success").equals("1")) {
                                for (int i = 1; i < resp_array.length(); i++) {
                                    JSONObject obj = resp_array.getJSONObject(i);
                                    lesson_ids.add(obj.getInt("id"));
                                    lesson_names.add(obj.getString("lesson_name"));
                                }
                                // Example: a reply with the status element and three lesson
                                // objects gives three rows, and position i maps to
                                // lesson_ids.get(i).
                                lesson_list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lesson_names));
                            } else {
                                Toast.makeText(context, respObj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing key ends here. Lessons parsed before
                            // the failure remain in the lists, but no adapter is set.
                            e.printStackTrace();
                            Toast.makeText(context, "Could not load the lessons.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs when the request fails after Volley's retries, for example when nothing
                // answers at the address.
                hidePDialog();
                Toast.makeText(context, "Could not load the lessons.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field; the value is read at send time, after onCreate has applied
                // the extras.
                params.put("course_id", course_id + "");
                return params;
            }
        };
        // Each attempt times out after 10 s, with up to 5 retries. With a backoff multiplier of 1,
        // Volley doubles the timeout on each retry: 10 s, 20 s, 40 s and so on.
        calrequest.setRetryPolicy(new DefaultRetryPolicy(10000, 5, 1));
        AppController.getInstance().addToRequestQueue(calrequest);
    }

    /**
     * Nulling pDialog makes a second call a no-op, so both listeners can call this safely.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
