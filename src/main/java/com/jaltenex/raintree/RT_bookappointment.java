/*
 * Lets a logged-in user book an appointment by picking a date in a dialog and a time in a time
 * picker dialog, choosing a branch from a spinner, and entering a service and comments. The user
 * id is read from default shared preferences; without one, the screen closes and RT_Login opens.
 * On submit the values are checked and assembled into a query URL stored in bookingUrl.
 * BookAppointmentTask then fetches that URL in the background and reports success or failure in a
 * dialog. The time dialog stores the chosen hour in selectedHour, so validation can test it
 * without parsing timeText.
 */
package com.jaltenex.raintree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RT_bookappointment extends Activity {


    RelativeLayout selectDateLayout;
    RelativeLayout selectTimeLayout;

    TextView dateText;
    TextView timeText;

    /**
     * Hold the current time when the time dialog opens and are used only as its starting values.
     */
    private int hour;
    private int minute;
    EditText serviceField, commentsField;
    DatePicker datePicker;
    TimePicker timePicker;

    Button submitButton;
    Spinner branchSpinner;

    /**
     * bookingUrl is the address BookAppointmentTask fetches. The submit handler rebuilds it with
     * the query parameters just before it starts the task.
     */
    private String bookingUrl = "", baseUrl = "http://api.spa.example/", userId = "";


    /**
     * Hour of day, 0 to 23, from the last time chosen. It stays 0 until a time is picked, which
     * fails the opening-hours check.
     */
    int selectedHour = 0;
    JSONArray responseArray =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_bookappointment);

        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);


        bookingUrl = baseUrl + "appointmentcapture_script.php";

        selectDateLayout = (RelativeLayout)findViewById(R.id.btn_select_date);
        selectTimeLayout = (RelativeLayout)findViewById(R.id.btn_select_time);

        datePicker       = (DatePicker) findViewById(R.id.datePicker);
        timePicker       = (TimePicker) findViewById(R.id.timePicker);

        dateText         = (TextView) findViewById(R.id.textView3);
        timeText         = (TextView) findViewById(R.id.textView13);

        serviceField     = (EditText) findViewById(R.id.btn_service);
        commentsField     = (EditText) findViewById(R.id.editText5);


        selectDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 999 is the id that onCreateDialog answers with the date picker dialog.
                showDialog(999);
            }
        });

        branchSpinner = (Spinner)findViewById(R.id.btn_branch);

        // The spinner is filled with a single branch name, so the first entry is selected by
        // default.
        List spinnerArray =  new ArrayList();
        spinnerArray.add("Ittehad");


        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getBaseContext(), R.layout.spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        branchSpinner.setAdapter(spinnerArrayAdapter);




        selectTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch time picker dialog
                final Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);

                // The last argument false asks for a 12-hour clock face, but onTimeSet still
                // receives the hour in 24-hour form.
                TimePickerDialog timePickerDialog = new TimePickerDialog(RT_bookappointment.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                selectedHour = hourOfDay;
                                // Minutes are not zero-padded, so 14 hours and 5 minutes display
                                // and are sent as "14:5".
                                timeText.setText(hourOfDay + ":" + minute);
                            }
                        }, hour, minute, false);
                timePickerDialog.show();
            }
        });
        
        Intent i = getIntent();


        // A caller can pass the service name under the "Service" extra to fill the field in
        // advance.
        if (i.hasExtra("Service"))
            serviceField.setText(i.getStringExtra("Service"));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


        userId = sharedPreferences.getString("id","");
        sharedPreferences.getString("name","");

        // An empty id means no stored login. finish() does not return early, so the rest of
        // onCreate still runs before the activity closes.
        if(userId.isEmpty()){


            finish();

            Intent rt = new Intent(RT_bookappointment.this ,RT_Login.class);
            startActivity(rt);

        }





        // Tapping an inline picker hides it and shows its selection row again.
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                datePicker.setVisibility(View.GONE);
                selectDateLayout.setVisibility(View.VISIBLE);

            }
        });
        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                timePicker.setVisibility(View.GONE);
                selectTimeLayout.setVisibility(View.VISIBLE);

            }
        });



        submitButton = (Button) findViewById(R.id.button );
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean doNext = true;
                String alertMsg = "";



                // Rejects an empty date or the placeholder text "00-00-0000".
                if (dateText.getText().length() == 0 || dateText.getText().equals("00-00-0000")) {
                    doNext = false;
                    alertMsg = "Please Select Date";

                }
                // This check ignores doNext, so a bad time replaces any date message. Only the
                // hour is tested: 19:45 passes and 9:59 fails, giving the range 10:00 to 19:59.
                if ((timeText.getText().length() == 0 || selectedHour < 10 || selectedHour > 19)) {
                    doNext = false;
                    alertMsg = "Please Select Time between 10:00 am and 07:00 pm";

                }


                // Compares against placeholder text. This runs only when the date and time checks
                // passed.
                if (branchSpinner.getSelectedItem().toString().equals("Select Branch") && doNext == true) {
                    doNext = false;
                    alertMsg = "Please Select One Branch";

                }


                if (doNext == true) {

                    // The button stays disabled until onPostExecute runs, which prevents a second
                    // request while one is in flight.
                    submitButton.setEnabled(false);
                    // Every value except the user id goes through Uri.encode. The date travels in
                    // the day-month-year form built by dateSetListener.
                    bookingUrl = baseUrl + "appointmentcapture_script.php?appointdate="+Uri.encode(dateText.getText().toString())+
                            "&service="+Uri.encode(serviceField.getText().toString())+
                            "&comments="+Uri.encode(commentsField.getText().toString())+
                            "&userid="+userId+"&appointtime="+Uri.encode(timeText.getText().toString())+
                            "&branch="+Uri.encode(branchSpinner.getSelectedItem().toString());
                    new BookAppointmentTask().execute();


                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(RT_bookappointment.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    alertDialog.setTitle("Failed");
                    alertDialog.setMessage(alertMsg);


                    // Setting OK Button
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });


                    // Showing Alert Message
                    alertDialog.create().show();

                }
            }
        });




    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Example: choosing day 7 with month index 2 sets the text to "7-3-" followed by the year.
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months are zero-based
            dateText.setText( day+"-"+(month + 1)+"-"+year);
        }
    };
    @Override
    protected Dialog onCreateDialog(int id){
        if(id == 999){
            // Each field of today's date is read separately through its own format pattern, then
            // parsed back to an int.
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat yearSDF = new SimpleDateFormat("yyyy");
            SimpleDateFormat monthSDF= new SimpleDateFormat("M");
            SimpleDateFormat daySDF= new SimpleDateFormat("d");
            int year = Integer.valueOf(yearSDF.format(today));
            int month = Integer.valueOf(monthSDF.format(today));
            int date = Integer.valueOf(daySDF.format(today));
            // "M" gives a one-based month, the dialog expects a zero-based one
            return  new DatePickerDialog(this,dateSetListener, year,month - 1,date);
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reported before super.onStart, so analytics counts the screen each time it becomes
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        super.onStart();
    }


    private class BookAppointmentTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JsonFetcher().fetchJson(bookingUrl);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Re-enabled first, so the button works again whether parsing below succeeds or
            // throws.
            submitButton.setEnabled(true);
            try {
                // Expects a "Result" array of objects that each have a "Result" string. A null or
                // malformed reply throws, and the catch handles it.
                responseArray = json.getJSONArray("Result");

                for(int i = 0 ; i < responseArray.length();i++){
                    JSONObject c = responseArray.getJSONObject(i);

                    String result = c.getString("Result");
                    // The match ignores case. On success, only the date and comments are cleared;
                    // the time, service and branch keep their values.
                    if(result.equalsIgnoreCase("SUCCESS")){
                        dateText.setText("");
                        commentsField.setText("");


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RT_bookappointment.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        alertDialog.setTitle("Success");
                        alertDialog.setMessage("Our representative will contact you shortly.");


                        // Setting OK Button
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // The activity closes only after the user acknowledges the success
                                // dialog.
                                finish();

                            }
                        });


                        // Showing Alert Message
                        alertDialog.create().show();

                    } else {
                        // A non-success result shows a dialog but keeps the form open so the user
                        // can retry.
                        new AlertDialog.Builder(RT_bookappointment.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle("Failed").setMessage("Something Went Wrong.").setPositiveButton("OK", null).create().show();
                    }
                }


            } catch (Exception e) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RT_bookappointment.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                alertDialog.setTitle("Failed");
                alertDialog.setMessage("Something Went Wrong.");


                // Setting OK Button
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Unlike a non-success result, a failed parse closes the screen once the
                        // user dismisses the dialog.
                        finish();

                    }
                });


                // Showing Alert Message
                alertDialog.create().show();

                e.printStackTrace();
            }


        }
    }


}
