/*
 * Runs a four-option multiple-choice test for one lesson, one question per activity instance. The
 * first instance (extra is_first_time "yes") posts lesson_id to ws_test.php and writes each
 * returned question and its answers into the local SQLite tables test_question and test_answer. It
 * keeps the new question row ids in question_ids and then shows the first question. Each confirmed
 * answer becomes a test_result row, and the activity relaunches itself with trace_question
 * advanced by one, total_question and question_ids in its extras. After the last question it opens
 * ResultActivity. The back key may show an interstitial ad before returning to LessonList.
 */
package com.garvidex.forextrading;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {
    private ImageView test_close;
    private Button btn_confirm;
    private TextView option1, option2, option3, option4, question, lbltracecount;

    /**
     * Held so the anonymous listeners below can pass the activity where a Context is needed, since
     * inside them this is the listener.
     */
    private Context context = this;
    /**
     * Set by any option tap and read by the confirm button, which refuses to go on while it is
     * false. Each question runs in a fresh instance, so every question needs a new tap.
     */
    private boolean isSelected = false;
    /**
     * 0 until an option is tapped, then 1 to 4 for option1 to option4. The confirm handler
     * compares it with right_ans_position.
     */
    private int which_selected = 0;
    /**
     * The answer_id taken from answer_list for the tapped option, stored as test_answer_id in
     * test_result.
     */
    private int selected_ans_id;
    ProgressDialog pDialog;
    /**
     * Read from the extras in allocateMemory, sent as the POST parameter and forwarded to every
     * activity this one starts.
     */
    private int lesson_id;
    private String lesson_name;
    /**
     * Local test_question row ids returned by insert, not the server question ids, in response
     * order. trace_question indexes into it, and it travels between instances through the Intent
     * extras.
     */
    private ArrayList<Integer> question_ids = new ArrayList<>();

    /**
     * Zero-based index of the shown question. The counter label shows it plus one, e.g. index 0 of
     * 5 reads "1 / 5".
     */
    private int trace_question = 0;
    /**
     * total_que counts questions; on the first load it is the response length minus the leading
     * status element. is_ans_right only holds the is_right column of the answer row being read.
     */
    private int total_que, is_ans_right;
    /**
     * Stays 0 when no answer row has is_right 1, so no tap can match it and the answer is recorded
     * with is_right 0.
     */
    private int right_ans_position;
    /**
     * After ShowTest loads four answers, index i holds the answer_id shown in option i+1. During
     * getData it briefly holds answer row ids from InsertAnswer.
     */
    private ArrayList<Integer> answer_list = new ArrayList<>();
    private static final String DATABASE_NAME = "instaforex";
    /**
     * Opened in allocateMemory. Every instance opens the same database name, so rows written by
     * the first instance are read by the later ones.
     */
    private SQLiteDatabase mDatabase;

    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    /**
     * When true, onCreate skips ShowTest and the confirm button opens ResultActivity without
     * recording an answer.
     */
    private boolean isAlertCancled = false;
    private AlertDialog alertDialogBuilder;
    /**
     * From the dayNightMode extra. It picks the color branch in the option listeners and is passed
     * to every activity started here.
     */
    private boolean dayNight;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate so the night theme is in effect when the activity is
        // created. Only night mode is switched on here; nothing in this file switches it off.
        if(new DarkModePrefManager(this).isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        // Must come first: setEvents attaches listeners to the views bound here, and both getData
        // and ShowTest need lesson_id and mDatabase.
        allocateMemory();
        setEvents();

        // Requires extras with an is_first_time string; without them getExtras or getString
        // returns null and this call throws.
        if (getIntent().getExtras().getString("is_first_time").equals("yes")) {
            getData();
        } else {
            // Later instances only rebuild their place in the test; the question and answer rows
            // are already stored by the first instance.
            question_ids = getIntent().getExtras().getIntegerArrayList("question_ids");
            total_que = getIntent().getExtras().getInt("total_question");
            trace_question = getIntent().getExtras().getInt("trace_question");
            if (!isAlertCancled) ShowTest();
        }
    }

    /**
     * Looks up the question row whose _id is question_ids[trace_question] and shows its text. It
     * then loads the answer rows sharing that row's server question_id. The options are filled in
     * cursor order only when exactly four answers exist; otherwise they keep their previous text.
     */
    private void ShowTest() {
        lbltracecount.setText((trace_question + 1) + " / " + total_que);

        // Throws IndexOutOfBoundsException if trace_question is not below question_ids.size(); the
        // first load avoids this by calling ShowTest only when total_que is above 0.
        Cursor qdata = mDatabase.rawQuery("select * from test_question where _id=" + String.valueOf(question_ids.get(trace_question)), null);
        Log.e("trace que", "select * from test_question where _id=" + String.valueOf(question_ids.get(trace_question)));
        // When no row matches, neither the question nor the options change, and answer_list keeps
        // whatever it held.
        if (qdata.getCount() == 1) {
            qdata.moveToFirst();
            // Server question id, the key that links this row to its test_answer rows (see
            // InsertAnswer).
            int qid = qdata.getInt(qdata.getColumnIndex("question_id"));
            String que = qdata.getString(qdata.getColumnIndex("question"));
            question.setText(que);

            Cursor ansData = mDatabase.rawQuery("select * from test_answer where question_id=" + qid, null);
            Log.e("trace que1", "select * from test_answer where question_id=" + qid);
            Log.e("trace ans_count", "" + ansData.getCount());

            // With any count other than four, answer_list is not cleared here, so taps act on
            // whatever it already held.
            if (ansData.getCount() == 4) {
                int ans_id;
                // Drops the row ids that InsertAnswer appended during getData, so index i lines up
                // with option i+1.
                answer_list.clear();
                for (int i = 0; i < ansData.getCount(); i++) {
                    ansData.moveToPosition(i);
                    ans_id = ansData.getInt(ansData.getColumnIndex("answer_id"));
                    String ansq = ansData.getString(ansData.getColumnIndex("answer"));
                    Log.e("trace ans", ansq);
                    is_ans_right = ansData.getInt(ansData.getColumnIndex("is_right"));
                    if (is_ans_right == 1) {
                        // positions are 1-based to match which_selected
                        right_ans_position = i + 1;
                    }
                    // E.g. the third cursor row goes to option3 and to answer_list index 2, which
                    // option3's listener reads with get(2).
                    answer_list.add(ans_id);
                    if (i == 0)
                        option1.setText(ansq);
                    else if (i == 1)
                        option2.setText(ansq);
                    else if (i == 2)
                        option3.setText(ansq);
                    else if (i == 3)
                        option4.setText(ansq);

                }
            }
            ansData.close();

        }
        qdata.close();

    }

    /**
     * Shows a non-cancelable progress dialog and queues a POST. Volley later delivers the parsed
     * response to the listeners below. The expected body is a JSON array: element 0 carries
     * success and message, and each later element is a question with id, question and an answer
     * array under key "0". The return value is always false and onCreate ignores it.
     */
    private boolean getData() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        // pDialog must be built first because showpDialog dereferences it.
        showpDialog();
        String url = WebserviceUtility.getURL() + "ws_test.php";
        StringRequest calrequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray resp_array = new JSONArray(response);
                            JSONObject respObj = resp_array.getJSONObject(0);

                            // success is compared as the string "1", so any other value, including
                            // "0", takes the message branch.
                            if (respObj.getString("success").equals("1")) {
                                // E.g. a 6-element response holds the status object plus 5
                                // questions, so total_que is 5.
                                total_que = resp_array.length() - 1;

                                for (int i = 1; i < resp_array.length(); i++) {
                                    JSONObject obj = resp_array.getJSONObject(i);
                                    // InsertQuestion appends the new row id to question_ids,
                                    // keeping it in response order.
                                    InsertQuestion(obj.getInt("id"), obj.getString("question"));

                                    JSONArray ans_array = obj.getJSONArray("0");

                                    for (int a = 0; a < ans_array.length(); a++) {
                                        JSONObject aobj = ans_array.getJSONObject(a);
                                        // Stores the question_id given inside each answer object;
                                        // ShowTest finds answers by matching it with the question
                                        // row's question_id.
                                        InsertAnswer(aobj.getInt("question_id"), aobj.getInt("id"), aobj.getString("answer"), aobj.getInt("is_right"));
                                    }
                                }
                                // Runs only after every question has been inserted, because
                                // ShowTest reads question_ids and the answer rows from the
                                // database, and only when there is a question to show.
                                if (total_que > 0) ShowTest();

                                hidePDialog();
                            } else {
                                hidePDialog();
                                Toast.makeText(context, respObj.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            hidePDialog();
                            e.printStackTrace();
                            Toast.makeText(context, "Could not load the test.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a network or server error once the retry policy is used up; the
                // dialog is dismissed so the screen is usable again.
                hidePDialog();
                Toast.makeText(context, "Could not load the test.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // lesson_id is sent as a form field in string form.
                params.put("lesson_id", lesson_id + "");
                return params;
            }
        };
        // 10 s initial timeout, up to 5 retries and backoff multiplier 1. Volley grows the timeout
        // by timeout times multiplier on each retry, so it doubles: 10 s, 20 s, 40 s and so on.
        calrequest.setRetryPolicy(new DefaultRetryPolicy(10000, 5, 1));
        // Queued on the app-wide queue kept by AppController.
        AppController.getInstance().addToRequestQueue(calrequest);
        return false;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is appended
     * to question_ids as is. ShowTest later looks the row up by this id through _id.
     */
    private void InsertQuestion(int id, String que) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("question_id", id);
        initialValues.put("question", que);
        question_ids.add((int) mDatabase.insert("test_question", null, initialValues));
    }

    /**
     * Stores one answer keyed by its server question_id. The returned row id goes into answer_list
     * until ShowTest clears that list.
     */
    private void InsertAnswer(int qid, int aid, String ans, int is_corr) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("question_id", qid);
        initialValues.put("answer_id", aid);
        initialValues.put("answer", ans);
        initialValues.put("is_right", is_corr);
        answer_list.add((int) mDatabase.insert("test_answer", null, initialValues));
    }

    /**
     * Wires the confirm, close and four option views. Confirm reads the state the option taps
     * leave in isSelected, which_selected and selected_ans_id.
     */
    private void setEvents() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation starts on every tap and is cleared again when nothing is selected.
                Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.mixed_anim);
                btn_confirm.startAnimation(scaleAnimation);
                if (!isSelected) {
                    btn_confirm.clearAnimation();
                    Toast.makeText(context, "Please select one option..", Toast.LENGTH_SHORT).show();
                } else {
                    // This path records nothing in test_result before opening the results.
                    if (isAlertCancled) {

                        Intent intent = new Intent(context, ResultActivity.class);
                        intent.putExtra("lesson_name", lesson_name);
                        intent.putExtra("lesson_id", lesson_id);
                        intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
                        intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
                        intent.putExtra("dayNightMode", dayNight);
                        finish();
                        startActivity(intent);

                    } else {

                        // One result row per confirmed question. test_question_id is the local
                        // question row id, test_answer_id the server answer_id of the tapped
                        // option.
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("test_question_id", question_ids.get(trace_question));
                        initialValues.put("test_answer_id", selected_ans_id);
                        // E.g. the correct answer is cursor row 1, so right_ans_position is 2;
                        // tapping option2 sets which_selected to 2 and the row gets is_right 1.
                        if (right_ans_position == which_selected)
                            initialValues.put("is_right", 1);
                        else
                            initialValues.put("is_right", 0);
                        mDatabase.insert("test_result", null, initialValues);

                        trace_question++;
                        // E.g. with total_que 3, the third confirm raises trace_question from 2 to
                        // 3, which equals total_que, so the results open instead of another
                        // question.
                        if (total_que == trace_question) {

                            btn_confirm.clearAnimation();
                            Intent intent = new Intent(context, ResultActivity.class);
                            intent.putExtra("lesson_name", lesson_name);
                            intent.putExtra("lesson_id", lesson_id);
                            intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
                            intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
                            intent.putExtra("dayNightMode", dayNight);
                            finish();
                            startActivity(intent);
                        } else {

                            // Relaunches this activity for the next question. Each new instance
                            // reads the same question_ids and total_que with the advanced index,
                            // and is_first_time "no" skips the download.
                            Intent intent = new Intent(context, TestActivity.class);
                            intent.putExtra("total_question", total_que);
                            intent.putExtra("trace_question", trace_question);
                            intent.putExtra("question_ids", question_ids);
                            intent.putExtra("is_first_time", "no");
                            intent.putExtra("lesson_name", lesson_name);
                            intent.putExtra("lesson_id", lesson_id);
                            intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
                            intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
                            intent.putExtra("dayNightMode", dayNight);
                            // Finishing first means only one test instance stays on the back stack
                            // instead of one per answered question.
                            finish();
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Leaves the test for LessonList at once, without the ad. Result rows already written stay
        // in the database.
        test_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LessonList.class);
                intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
                intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
                intent.putExtra("dayNightMode", dayNight);
                finish();
                startActivity(intent);
            }
        });


        // Highlights the tapped option and resets the other three. The night branch also sets
        // every option's text color. which_selected 1..4 is compared with right_ans_position, and
        // selected_ans_id comes from the same index of answer_list, e.g. option1 uses index 0. A tap
        // does nothing while answer_list holds fewer than four ids, e.g. when no test was loaded.
        option1.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                if (answer_list.size() < 4) return;

                if(!dayNight) {
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    // Every option tap also recolors the confirm button.
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }else{
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    option1.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option2.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option3.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option4.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                }

                isSelected = true;
                which_selected = 1;
                selected_ans_id = answer_list.get(0);
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                if (answer_list.size() < 4) return;
                if(!dayNight) {
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }else{
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    option1.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option2.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option3.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option4.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                }
                isSelected = true;
                which_selected = 2;
                selected_ans_id = answer_list.get(1);
            }
        });
        option3.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                if (answer_list.size() < 4) return;
                if(!dayNight) {
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }else{
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    option1.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option2.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option3.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option4.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                }

                isSelected = true;
                which_selected = 3;
                selected_ans_id = answer_list.get(2);
            }
        });
        option4.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                if (answer_list.size() < 4) return;
                if(!dayNight) {
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }else{
                    option4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    option2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    option1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    option1.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option2.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option3.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                    option4.setTextColor(ContextCompat.getColor(context, R.color.statusBarColor));
                }
                isSelected = true;
                which_selected = 4;
                selected_ans_id = answer_list.get(3);
            }
        });
    }

    /**
     * Returns true for the back key so the default back handling does not also finish the
     * activity; exitByBackKey chooses where to go.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exitByBackKey() {
        // Set on every back press. If the ad is shown, closing it opens LessonList. If the ad
        // finishes loading while this listener is set, onAdLoaded shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(context, LessonList.class);
                intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
                intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
                intent.putExtra("dayNightMode", dayNight);
                finish();
                startActivity(intent);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });


        // When the ad is ready, navigation waits for onAdClosed. Otherwise LessonList opens at
        // once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(context, LessonList.class);
            intent.putExtra("course_id", getIntent().getExtras().getInt("course_id"));
            intent.putExtra("course_name", getIntent().getExtras().getString("course_name"));
            intent.putExtra("dayNightMode", dayNight);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Binds the views, reads lesson_id, lesson_name and dayNightMode from the extras, opens the
     * database and starts loading the interstitial. It needs extras, so it throws when the
     * activity is started without them.
     */
    private void allocateMemory() {
        lbltracecount = findViewById(R.id.lbltracecount);
        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);
        option4 = findViewById(R.id.option4);
        question = findViewById(R.id.question);
        test_close = findViewById(R.id.test_close);
        btn_confirm = findViewById(R.id.btn_confirm);

        lesson_id = getIntent().getExtras().getInt("lesson_id");
        lesson_name = getIntent().getExtras().getString("lesson_name");
        dayNight = getIntent().getExtras().getBoolean("dayNightMode");
        // MODE_PRIVATE keeps the database file private to this app.
        mDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_full_banner));
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // Loading is asynchronous; isLoaded stays false until it completes, which is why
        // exitByBackKey checks it.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * This override and the two below only call the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Skips show when the dialog is already on screen. pDialog must be non-null, which getData
     * ensures by creating it first.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Nulling pDialog makes a repeated call do nothing. A later showpDialog would need a new
     * dialog, and getData creates one each time it runs.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
