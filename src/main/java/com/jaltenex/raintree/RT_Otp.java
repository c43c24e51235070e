/*
 * Verifies a one-time code for the number passed in by RT_Login and saves the signed-in user.
 * onCreate reads the number, id and name extras and starts PreloadSmsTask, which requests
 * sendsms.php for that number. VerifyOtpTask runs when the user taps verify, or when an "otp"
 * local broadcast arrives while the screen is resumed. Both paths first build verifyUrl, which the
 * task reads on its worker thread. An OK reply stores the id, name and number in default shared
 * preferences and opens RT_mainscreen.
 */
package com.jaltenex.raintree;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenex.raintree.model.CategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.GoogleAnalytics;

public class RT_Otp extends AppCompatActivity {
    /**
     * Default shared preferences, set in onCreate. The "id", "name" and "cellno" keys saved here
     * are the ones RT_Points reads back.
     */
    SharedPreferences preferences = null;
    EditText codeField;
    TextView dateView;
    ArrayList<CategoryItem> items = new ArrayList();
    TextView titleView;
    TextView descriptionView;
   Button verifyButton;
    private DatePickerDialog.OnDateSetListener dateListener;
    private String verifyUrl = "";
    private String baseUrl = "http://app.server.example/";
    private String sendSmsUrl = "";
    /**
     * Filled from the intent extras; it is only written to preferences after a successful
     * verification.
     */
    private String userId = "";
    private String userName = "";
    private String cellNumber = "";
    JSONArray response = null;

    // Fills in the code delivered by the "otp" broadcast and verifies it
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            // Matched against "otp" ignoring case. The filter registered in onResume already
            // limits delivery to that action.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                Log.wtf("SMSOTP", "OTP received");
                // The broadcast's "message" extra is taken as the code itself. It is shown in the
                // field and sent for verification without a tap.
                codeField.setText(message);
                verifyUrl = baseUrl + "verifyotp.php?cellno=" + Uri.encode(cellNumber) + "&code=" + Uri.encode(message);
                new VerifyOtpTask().execute();
            }
        }
    };

    public RT_Otp() {
        this.dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateView.setText(dayOfMonth + "-" + monthOfYear + "-" + year);
            }
        };
    }

    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while the user waits for the SMS code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(bundle);
        setContentView(R.layout.rt_otp);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.verifyButton = (Button) findViewById(R.id.button);
        Button resend = (Button) findViewById(R.id.button1);

        this.codeField = (EditText) findViewById(R.id.mobileET);
        final ProgressBar progressBar=(ProgressBar)findViewById(R.id.progressBar);
        this.titleView = (TextView) findViewById(R.id.title);
        this.descriptionView = (TextView) findViewById(R.id.textView11);

        Intent intent = getIntent();
        // Without the "cellno" extra, the number, id, name and sendSmsUrl all keep their initial
        // empty values.
        if (intent.hasExtra("cellno")) {
            this.cellNumber = intent.getStringExtra("cellno");
            this.titleView.setText("Verify " + this.cellNumber);
            this.descriptionView.setText("Please wait for verification code sent to " + this.cellNumber + " via SMS\nIf you did not receive verification code in 1 min please re log in.");
            this.userId = intent.getStringExtra("id");
            this.userName = intent.getStringExtra("name");
            // Built from the raw extra and encoded for the query string, with msg=OTP as a fixed
            // parameter.
            this.sendSmsUrl = this.baseUrl + "sendsms.php?msg=OTP&to=" + Uri.encode(intent.getStringExtra("cellno"));
        }


        // Fired once per onCreate. Its reply is not examined, so nothing is shown to the user
        // about the send.
        new PreloadSmsTask().execute();

        verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
                } else if (codeField.getText().length() > 0) {
                    // Encodes both the number and the code so the query string stays well-formed.
                    verifyUrl = baseUrl + "verifyotp.php?cellno=" + Uri.encode(cellNumber) + "&code=" + Uri.encode(codeField.getText().toString());
                    new VerifyOtpTask().execute();
                } else {
                    Toast.makeText(getBaseContext(), "Please enter code !", Toast.LENGTH_LONG).show();
                }
            }


        });


    }


    private class VerifyOtpTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            return new JsonFetcher().fetchJson(RT_Otp.this.verifyUrl);
        }

        /**
         * Reads the array under the key "Reponse", matched exactly as written; each element's
         * "status" decides the outcome. A null reply or a missing key throws and gives the generic
         * toast.
         */
        protected void onPostExecute(JSONObject json) {
            try {
                RT_Otp.this.response = json.getJSONArray("Reponse");
                for (int i = 0; i < RT_Otp.this.response.length(); i++) {
                    String status = RT_Otp.this.response.getJSONObject(i).getString("status");
                    // DENIED clears the field for another try. Any status other than DENIED or OK
                    // is ignored.
                    if (status.equals("DENIED")) {
                        RT_Otp.this.codeField.setText("");
                        Toast.makeText(RT_Otp.this.getBaseContext(), "Incorrect Code ! Please try again", Toast.LENGTH_LONG).show();
                    } else if (status.equals("OK")) {
                        RT_Otp.this.codeField.setText("");
                        SharedPreferences.Editor editor = RT_Otp.this.preferences.edit();
                        editor.putString("id", RT_Otp.this.userId);
                        editor.putString("name", RT_Otp.this.userName);
                        editor.putString("cellno", RT_Otp.this.cellNumber);
                        // commit() writes synchronously, so the values are saved before
                        // RT_mainscreen is launched.
                        editor.commit();
                        Intent intent = new Intent(RT_Otp.this.getBaseContext(), RT_mainscreen.class);
                        intent.putExtra("msg", "Welcome " + RT_Otp.this.userName);
                        RT_Otp.this.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RT_Otp.this.getBaseContext(), "Something Went Wrong.", Toast.LENGTH_LONG).show();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Only id 999 yields a date picker wired to dateListener; every other id returns null.
     */
    protected Dialog onCreateDialog(int i) {
        return i == 999 ? new DatePickerDialog(this, this.dateListener, 2016, 9, 21) : null;
    }

    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so codes are only handled while the screen is
        // in the foreground. A broadcast sent while the screen is paused is not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    protected void onResume() {
        // Only broadcasts with the action "otp" that are sent through LocalBroadcastManager in
        // this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));

        super.onResume();
    }

    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    private class PreloadSmsTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Reads sendSmsUrl on the worker thread, after onCreate has set it.
            JSONObject result = new JsonFetcher().fetchJson(RT_Otp.this.sendSmsUrl);
            Log.wtf("OTPURL", RT_Otp.this.sendSmsUrl);
            return result;
        }

        protected void onPostExecute(JSONObject json) {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
