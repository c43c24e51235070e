/*
 * Collects a visit feedback form (date, service, server name, comment and four star ratings) and
 * submits it to the backend by encoding every field into the query string of the shared url field.
 * onCreate binds the views, sends users without a stored id to RT_Login, and installs the submit
 * handler. That handler validates the form, builds url and starts SubmitFeedbackTask to fetch it
 * off the main thread. The date is picked in a DatePickerDialog opened through showDialog(999) and
 * written into dateText by dateSetListener, and the submit handler later reads it back from there.
 * The response's Result entries decide between a success dialog and a failure dialog, either of
 * which closes the activity on OK.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RT_feedback extends AppCompatActivity {
    Button submitButton;
    RatingBar enviromentRating;
    RatingBar serverRating;
    RatingBar serviceRating;
    RatingBar drinksRating;

    EditText serviceEdit;
    EditText commentText ;
    EditText serverEdit;

    DatePicker datePicker;
    TextView dateText;
    RelativeLayout btnSelectDate;

    private ProgressBar progressBar;

    ArrayList<HashMap<String, String>> feedbackList = new ArrayList<HashMap<String, String>>();

    /**
     * Root of every backend address here; onCreate and the submit handler both append a script
     * name to it.
     */
    private String BASE_URL="http://app-backend.example/";
    private String userId="";

    private String url="";

    /**
     * Holds the Result array of the last submit response, filled in onPostExecute.
     */
    JSONArray resultArray = null;
    public ArrayList<String> feedback = new ArrayList<String>();
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_feedback);
        btnSelectDate=(RelativeLayout) this.findViewById(R.id.btn_select_date);
        datePicker =(DatePicker) this.findViewById(R.id.datePicker);
        dateText=(TextView) this.findViewById(R.id.textView3);
        serviceEdit=(EditText) this.findViewById(R.id.txtservice);

        btnSelectDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(999);

            }
        });
        commentText=(EditText) this.findViewById(R.id.editText5);

        serverEdit=(EditText) this.findViewById(R.id.txtserver);

        // Placeholder only: the submit handler replaces url with the full query before any request
        // runs.
        this.url = BASE_URL + "feedback.php";

        // get preferences
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        enviromentRating=(RatingBar) this.findViewById(R.id.ratingBar2);
        serverRating=(RatingBar) this.findViewById(R.id.ratingBar3);
        serviceRating=(RatingBar) this.findViewById(R.id.ratingBar4);
        drinksRating=(RatingBar) this.findViewById(R.id.ratingBar5);

        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        // The id saved under "id" in default SharedPreferences marks a signed-in user and is sent
        // as the userid parameter with the feedback.
        userId=prefs.getString("id","");
        String name=prefs.getString("name","");

        // With no stored id the activity finishes and opens RT_Login instead.
        if("".equals(userId)) {
            finish();
            Intent intent = new Intent(RT_feedback.this,RT_Login.class);
            startActivity(intent);
        }

        // Tapping the inline picker hides it and brings back the select-date row.
        datePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.wtf("devlog","yes");
                datePicker.setVisibility(View.GONE);
                btnSelectDate.setVisibility(View.VISIBLE);

            }
        });

        this.submitButton=(Button) findViewById(R.id.button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorMsg="";

                Boolean isValid=true;
                // Checks run in a fixed order and each later one is skipped once isValid is false,
                // so only the first problem is reported: with no date and an empty service the
                // dialog says Please Select Date. The comment and the ratings are never required.
                if(dateText.getText().equals("Select Date"))
                {
                    isValid=false;
                    errorMsg="Please Select Date";

                }
                if(serviceEdit.getText().toString().equals("") && isValid==true)
                {
                    isValid=false;
                    errorMsg="Please Select Service";

                }
                if(serverEdit.getText().toString().equals("")&& isValid==true)
                {
                    isValid=false;
                    errorMsg="Please Enter Server Name";

                }

                if(isValid==true)
                {
                    // Only the three text fields go through Uri.encode; the date string and the
                    // float ratings (for example 3.5) are appended as they are. The comment text
                    // is sent twice, as comment and as suggestions.
                    url=BASE_URL + "feedbackdata_script.php?date="+ dateText.getText() + "&servicename="
                            +Uri.encode(serviceEdit.getText().toString()) +"&comment="+ Uri.encode(commentText.getText().toString())
                            +"&servername="+Uri.encode(serverEdit.getText().toString())
                            +"&suggestions="+Uri.encode(commentText.getText().toString())
                            +"&enviroment="+enviromentRating.getRating()
                            +"&service="+serviceRating.getRating()
                            +"&server="+serverRating.getRating()
                            +"&drinks="+drinksRating.getRating()
                            +"&userid="+userId;

                    // url must be assigned before execute, because the task reads the field rather
                    // than taking an argument.
                    new SubmitFeedbackTask().execute();
                }
                else{
                    // The OK button only dismisses the dialog, leaving the form as entered for
                    // correction.
                    new AlertDialog.Builder(RT_feedback.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle("Failed")
                            .setMessage(errorMsg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })

                            .create().show();
                }
            }
        });
    }
    /**
     * Builds the dialog requested by showDialog(999) in the select-date click handler, opened on
     * today's date; any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id==999)
        {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
            String year = yearFormatter.format(date);
            int curYear=Integer.valueOf(year);

            SimpleDateFormat monthFormatter = new SimpleDateFormat("M");
            String month = monthFormatter.format(date);
            // SimpleDateFormat "M" yields 1 to 12 while DatePickerDialog counts months from 0, so
            // March gives "3" and then 2.
            int curmonth=Integer.valueOf(month)-1;

            SimpleDateFormat dayFormatter = new SimpleDateFormat("d");
            String day = dayFormatter.format(date);
            int curday=Integer.valueOf(day);
            return new DatePickerDialog(this, dateSetListener, curYear, curmonth, curday);



        }
        return null;


    }
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month,int day) {

                    // Adds 1 back to the zero-based month, so day 5 with month index 2 shows 5-3-
                    // followed by the year; this text is what the submit handler validates and
                    // sends as date.
                    dateText.setText(day+"-"+ (month+1)+ "-"+ year);


                }
            };

    @Override
    protected void onPause() {

        super.onPause();
    }


    /**
     * Runs the request built by the submit handler on a worker thread and reports the outcome
     * through dialogs on the main thread.
     */
    private class SubmitFeedbackTask extends AsyncTask<String, String, JSONObject> {


        @Override
        protected JSONObject doInBackground(String... args) {
            return new JsonFetcher().fetchJson(url);


        }
        @Override
        protected void onPreExecute() {
            // The progress bar stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBar.setVisibility(View.GONE);


            try {
                // Expects an object whose Result key holds an array of objects with their own
                // Result string; a null response, a missing key or a missing inner value throws
                // and lands in the catch below.
                resultArray=json.getJSONArray("Result");

                for(int i =0;i<resultArray.length();i++) {

                    JSONObject c=resultArray.getJSONObject(i);

                    String validation=c.getString("Result");

                    // Matching is case-insensitive; entries with any other value are passed over
                    // with no message.
                    if(validation.equalsIgnoreCase("SUCCESS"))
                    {

                        dateText.setText("");
                        commentText.setText("");
                        serverEdit.setText("");
                        commentText.setText("");
                        // Pressing OK on the thank-you dialog finishes the activity.
                        new AlertDialog.Builder(RT_feedback.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle("Success")
                                .setMessage("Thank you ! we have received your valuable feedback.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })

                                .create().show();
                    }
                }

            } catch (Exception e) {
                // Any failure while reading the response shows a generic message and closes the
                // screen when OK is pressed.
                new AlertDialog.Builder(RT_feedback.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle("Failed")
                        .setMessage("Something Went Wrong.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })

                        .create().show();
                e.printStackTrace();
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reports the screen start to Google Analytics before the normal start sequence.
     */
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
}
