/*
 * Shows the signed-in user's points and history. onCreate reads the id and number that RT_Otp
 * stored in default shared preferences. With no id, it closes itself and opens RT_Login.
 * Otherwise, when a network is active, it builds two URLs and starts PointsTask and HistoryTask.
 * PointsTask writes the points total into pointsView and HistoryTask fills the list through
 * MessageAdapter. Both tasks toggle the same progress bar and store their parsed array in the
 * shared result field.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltenex.raintree.adapter.MessageAdapter;
import com.jaltenex.raintree.model.CategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.GoogleAnalytics;

public class RT_Points extends AppCompatActivity  {
    private String baseUrl = "http://app.server.example/";
    /**
     * Assigned in onCreate, then rebuilt with the stored id before PointsTask reads it.
     */
    private String loginUrl = "";
    private String userId = "";
    private String historyUrl = "";
    private String cellNumber = "";
    /**
     * Written by both tasks, each storing the array it is parsing. Both do this in onPostExecute
     * on the UI thread, so one loop never interleaves with the other.
     */
    JSONArray result =  null;
    ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    MessageAdapter adapter;
    private ProgressBar progressBar;
    TextView pointsView;

    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.rt_points);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loginUrl = "http://app.server.example/login_script.php";
        historyUrl = "http://app.server.example/notifications_script.php";
        pointsView = (TextView) findViewById(R.id.txtpoints);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        userId = preferences.getString("id", "");
        preferences.getString("name", "");

        // An empty id means no verification result has been stored, so the user is sent to log in.
        // finish() only schedules the close, so the startActivity after it still runs.
        if (userId.isEmpty()) {
            finish();
            startActivity(new Intent(this, RT_Login.class));
        } else {
            // Without a network neither task starts, and the points text keeps the value from the
            // layout.
            if (!isNetworkAvailable()) {
                Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
            }
            else {

                this.cellNumber= preferences.getString("cellno","");
                // The id is inserted as stored, while the number is encoded; for example, "+12 34"
                // becomes "%2B12%2034".
                loginUrl = baseUrl + "login_script.php?id=" + userId;
                historyUrl = baseUrl + "history_script.php?phone=" + Uri.encode(cellNumber);
                Log.wtf("appdebug", loginUrl);
                // Since API 11, AsyncTask.execute runs tasks one after another on a serial
                // executor. The history request therefore follows the points request.
                new PointsTask().execute();
                new HistoryTask().execute();
            }
        }
    }

    private class PointsTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            return new JsonFetcher().fetchJson(loginUrl);
        }

        /**
         * Parses a "Result" array of records with an "id". LOGIN_FAILED records are skipped, and a
         * positive numeric id shows that record's "points" value; for example, "150" displays "You
         * have 150 Points." Any error gives a toast.
         */
        protected void onPostExecute(JSONObject json) {

            try {
                result = json.getJSONArray("Result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject user = result.getJSONObject(i);
                    String resultid = user.getString("id");

                    if (resultid.equals("LOGIN_FAILED")) {
                        continue;
                    } else if (Integer.valueOf(resultid) > 0) {
                        String points = user.getString("points");
                        pointsView.setText("You have " + points + " Points.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_LONG).show();
            }
            // The bar is hidden after success or failure. Because HistoryTask uses the same bar,
            // whichever task finishes first hides it.
            progressBar.setVisibility(View.GONE);
        }


    }

    private class HistoryTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            return new JsonFetcher().fetchJson(historyUrl);
        }



        protected void onPostExecute(JSONObject jsonObject) {

            try {

                // Empties the previous adapter, if there is one, before rows are rebuilt.
                if (adapter != null) {
                    adapter.clear();
                }


                // Needs a "history" array whose entries each carry string "id" and "message"
                // fields. Any missing piece or a null reply throws into the dialog below.
                result = jsonObject.getJSONArray("history");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject c = result.getJSONObject(i);
                    String id = c.getString("id");
                    String message = c.getString("message");

                    items.add(new CategoryItem(id, message));
                    // A new adapter over the same items list is created for each entry, so after
                    // the loop the view holds every row.
                    adapter = new MessageAdapter(RT_Points.this, R.layout.general_list_item, items);
                    ListView lv = (ListView) findViewById(R.id.image_listview);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                        }
                    });
                }
            } catch (Exception ex) {

                // Choosing OK finishes the activity, so a bad history reply closes the screen even
                // if the points loaded.
                AlertDialog.Builder builder = new AlertDialog.Builder(RT_Points.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("Info");
                builder.setMessage("Something Went Wrong" + ex.toString());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
                builder.create().show();
            }
            progressBar.setVisibility(View.GONE);

        }


    }


    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
}
