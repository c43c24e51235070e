/*
 * Login screen offering guest entry, sign-up, email and password sign-in, and Facebook login. Each
 * path first checks for an active network and then for a location through GpsTracker before
 * opening HomeActivity or SignUpActivity. Email sign-in builds loginUrl, and LoginTask fetches it
 * off the UI thread and reads the "Result" array on the UI thread. Facebook login results come
 * back through onActivityResult into callbackManager, which calls the callback registered in
 * onCreate. onCreate also starts TaskService, and onStart and onStop report the activity to
 * analytics.
 */
package com.jaltenex.raintree;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    GpsTracker locationTracker;
    EditText emailField, passwordField;

    String loginUrl;
    /**
     * Filled by LoginTask.onPostExecute from the response's "Result" array.
     */
    JSONArray jsonResult = null;

    /**
     * Created in onCreate before the callback is registered. onActivityResult feeds it, which is
     * how Facebook login results reach that callback.
     */
    private CallbackManager callbackManager;

    /**
     * True whenever the system reports an active network; a null NetworkInfo means there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Every activity result goes to the callback manager, which routes Facebook login results
        // to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout contains the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_main);
        // Runs on every creation of this activity, including after a configuration change.
        startService(new Intent(this, TaskService.class));

        final Button guestButton = (Button) findViewById(R.id.sign_in_guest);
        // This tracker serves only the startup warning. Each button handler makes a fresh tracker
        // so its check reflects the current settings.
        locationTracker = new GpsTracker(MainActivity.this);


        // These startup warnings only inform the user; every button checks again before moving on.
        if (!isNetworkAvailable()) {
            Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
        }
        if (!locationTracker.canGetLocation()) {
            locationTracker.showSettingsAlert();
        }

        guestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), HomeActivity.class);
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
                } else {
                    locationTracker = new GpsTracker(MainActivity.this.getBaseContext());
                    if (locationTracker.canGetLocation()) {
                        startActivity(i);
                    } else {
                        locationTracker.showSettingsAlert();
                    }
                }
            }
        });

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        emailField = (EditText) findViewById(R.id.login_email_edittext);
        passwordField = (EditText) findViewById(R.id.login_password_edittext);

        ((Button) findViewById(R.id.main_signup_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SignUpActivity.class);
                // Passes the typed credentials, even if empty, for SignUpActivity to receive.
                intent.putExtra("email", emailField.getText().toString());
                intent.putExtra("password", passwordField.getText().toString());
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
                } else {
                    locationTracker = new GpsTracker(MainActivity.this.getBaseContext());
                    if (locationTracker.canGetLocation()) {
                        startActivity(intent);
                    } else {
                        locationTracker.showSettingsAlert();
                    }
                }
            }
        });

        ((Button) findViewById(R.id.main_signin_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
                } else {
                    locationTracker = new GpsTracker(MainActivity.this.getBaseContext());
                    // Checks run in order: network, then both fields non-empty, then location. For
                    // example, an empty password shows the prompt without asking for location.
                    if (emailField.getText().length() > 0 && ((passwordField.getText().length() > 0))) {
                        if (locationTracker.canGetLocation()) {
                            // Uri.encode keeps special characters from breaking the query, so
                            // "a&b" becomes "a%26b" and "@" becomes "%40".
                            loginUrl = "http://api.example/login_script.php?email=" + Uri.encode(emailField.getText().toString()) + "&password=" + Uri.encode(passwordField.getText().toString());
                            // LoginTask reads loginUrl on its background thread, so the URL must
                            // be assigned before execute.
                            new LoginTask().execute();
                        } else {
                            locationTracker.showSettingsAlert();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Please enter username and password !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        LoginButton loginButton = (LoginButton) findViewById(R.id.btnfb);
        // The callback is registered on the shared LoginManager, and results reach it only through
        // callbackManager in onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login goes through the same network and location gates as
                // the guest button before HomeActivity opens.
                Intent i = new Intent(getBaseContext(), HomeActivity.class);
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
                } else {
                    locationTracker = new GpsTracker(MainActivity.this.getBaseContext());
                    if (locationTracker.canGetLocation()) {
                        startActivity(i);
                    } else {
                        locationTracker.showSettingsAlert();
                    }
                }

            }

            @Override
            public void onCancel() {
                Log.wtf("AppLog","asd");
            }

            @Override
            public void onError(FacebookException e) {
                Log.wtf("AppLog", "asd1");
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // library hook for activity start
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // library hook for activity stop
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * doInBackground fetches loginUrl off the UI thread, and onPostExecute then handles the
     * response on the UI thread, where it may touch views and start activities.
     */
    private class LoginTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return new JsonFetcher().fetchJson(loginUrl);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                // If fetchJson returns null or the response has no "Result" array, the exception
                // lands in the catch below and shows the generic toast.
                jsonResult = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonResult.length(); i++) {
                    String userId = jsonResult.getJSONObject(i).getString("id");
                    // An id given as the text "null" means the credentials were rejected, so both
                    // fields are cleared before the toast.
                    if (userId.equals("null")) {
                        emailField.setText("");
                        passwordField.setText("");
                        Toast.makeText(getBaseContext(), "Incorrect username and password !", Toast.LENGTH_LONG).show();
                    } else if (Integer.valueOf(userId) > 0) {
                        emailField.setText("");
                        passwordField.setText("");
                        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any failure, whether a null response, a missing key or a bad id, ends here, so
                // the user sees one generic message.
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
