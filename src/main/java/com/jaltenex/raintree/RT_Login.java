/*
 * Signs in a registered user by phone number and hands them on to code verification. The login
 * button checks connectivity and a non-empty field, writes the request URL into the loginUrl field
 * and starts LoginTask. LoginTask reads that field on a worker thread and handles the reply on the
 * UI thread. A positive id in the reply opens RT_Otp with the number, id and name, while the
 * register button opens RT_Register instead.
 */
package com.jaltenex.raintree;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltenex.raintree.model.CategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.GoogleAnalytics;

public class RT_Login extends AppCompatActivity {
    EditText mobileField;
    TextView dateView;
    JSONArray result = null;
    ArrayList<CategoryItem> items = new ArrayList();
    /**
     * Writes the picked day, month and year into dateView as day-month-year. It is handed to the
     * date picker built in onCreateDialog.
     */
    private DatePickerDialog.OnDateSetListener dateListener;
    private String loginUrl = "";
    private String baseUrl = "http://app.server.example/";

    public RT_Login() {
        this.dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateView.setText(dayOfMonth + "-" + monthOfYear + "-" + year);
            }
        };
    }

    /**
     * Only checks that some network is active; no request is made to test it.
     */
    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.rt_login);
        this.loginUrl = "http://app.server.example/login_script.php";
        PreferenceManager.getDefaultSharedPreferences(this);
        Button loginButton = (Button) findViewById(R.id.button);
        Button registerButton = (Button) findViewById(R.id.button1);
        this.mobileField = (EditText) findViewById(R.id.mobileET);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
                } else if (mobileField.getText().length() > 0) {
                    // The number is URL-encoded so characters such as '+' or spaces survive in the
                    // query string. For example, "+12 34" becomes "%2B12%2034".
                    loginUrl = baseUrl + "login_script.php?mobile=" + Uri.encode(mobileField.getText().toString());
                    Log.wtf("appdebug", loginUrl);
                    // Each click needs a new task, because an AsyncTask instance can run only
                    // once. The task reads loginUrl, so the URL must be set before execute.
                    new LoginTask().execute();
                } else {
                    Toast.makeText(getBaseContext(), "Please enter your phone number !", Toast.LENGTH_LONG).show();
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(RT_Login.this, RT_Register.class));
            }
        });
    }

    /**
     * Only id 999 yields a dialog: a date picker whose selection goes to dateListener. Every other
     * id returns null.
     */
    protected Dialog onCreateDialog(int i) {
        return i == 999 ? new DatePickerDialog(this, this.dateListener, 2016, 9, 21) : null;
    }

    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    private class LoginTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Runs off the UI thread, and whatever JsonFetcher returns is passed on to
            // onPostExecute.
            return new JsonFetcher().fetchJson(RT_Login.this.loginUrl);

        }
        /**
         * Expects an object with a "Result" array of records, each carrying an "id". A null reply,
         * a missing key or a non-numeric id throws and is caught below, which shows the generic
         * toast.
         */
        protected void onPostExecute(JSONObject json) {
            int i = 0;
            try {
                RT_Login.this.result = json.getJSONArray("Result");
                while (i < RT_Login.this.result.length()) {
                    JSONObject user = RT_Login.this.result.getJSONObject(i);
                    String resultid = user.getString("id");
                    // The reply marks an unknown number with this literal id in place of a numeric
                    // one.
                    if (resultid.equals("LOGIN_FAILED")) {
                        RT_Login.this.mobileField.setText("");
                        Toast.makeText(RT_Login.this.getBaseContext(), "Mobile number not found. Please register your number first and then try again", Toast.LENGTH_LONG).show();
                    } else if (Integer.valueOf(resultid) > 0) {
                        String name = user.getString("name");
                        Intent intent = new Intent(RT_Login.this.getBaseContext(), RT_Otp.class);
                        // The number is read from the field before the field is cleared below, so
                        // this order must be kept.
                        intent.putExtra("cellno", RT_Login.this.mobileField.getText().toString());
                        intent.putExtra("id", resultid);
                        intent.putExtra("name", name);
                        RT_Login.this.mobileField.setText("");
                        // The loop continues after this call, so every record with a positive id
                        // starts its own RT_Otp.
                        RT_Login.this.startActivity(intent);
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RT_Login.this.getBaseContext(), "Something Went Wrong.", Toast.LENGTH_LONG).show();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
