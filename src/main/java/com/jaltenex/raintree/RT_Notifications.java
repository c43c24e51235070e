/*
 * Lists notifications from the server as text rows. onCreate checks connectivity and, when a
 * network is active, starts NotificationsTask. The task shows the progress bar and fetches JSON
 * from notificationsUrl off the UI thread. It then turns each entry of the "notifications" array
 * into a CategoryItem, shown through MessageAdapter in the list view. Any failure ends in a dialog
 * whose OK button closes the screen.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import org.json.JSONObject;

import com.google.android.gms.analytics.GoogleAnalytics;

public class RT_Notifications extends AppCompatActivity  {
    private String baseUrl = "http://app.server.example/";
    private String notificationsUrl = "";
    JSONArray notifications =  null;
    /**
     * Backing list for the adapter. Rows are appended to it as entries are parsed.
     */
    ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    MessageAdapter adapter;
    private ProgressBar progressBar;

    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.rt_notifications);

         progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // This value is overwritten below before the task starts, so the task only ever uses the
        // URL built from baseUrl.
        notificationsUrl = "http://app.server.example/notifications_script.php";
        TextView pointsView = (TextView) findViewById(R.id.txtpoints);


        // Without a network only a toast is shown and nothing is fetched, so the list stays empty.
        if (!isNetworkAvailable()) {
            Toast.makeText(getBaseContext(), "Check your internet connection !", Toast.LENGTH_LONG).show();
        }
        else {
            notificationsUrl = baseUrl + "notifications_script.php";
            // Started only from onCreate, so the list loads once per activity instance; onResume
            // does not reload it.
            new NotificationsTask().execute();
        }
    }

    private class NotificationsTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            return new JsonFetcher().fetchJson(notificationsUrl);
        }



        protected void onPostExecute(JSONObject jsonObject) {

            try {

                // Empties the previous adapter, if there is one, before rows are rebuilt.
                if (adapter != null) {
                    adapter.clear();
                }


                // Each entry needs string "id" and "message" fields. A null reply, a missing array
                // or a missing field throws and ends up in the catch below.
                notifications = jsonObject.getJSONArray("notifications");
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject c = notifications.getJSONObject(i);
                    String id = c.getString("id");
                    String message = c.getString("message");

                    items.add(new CategoryItem(id, message));
                    // A new adapter over the same items list is set on the list view for each
                    // entry. After the loop, the view shows every item added.
                    adapter = new MessageAdapter(RT_Notifications.this, R.layout.general_list_item, items);
                    ListView lv = (ListView) findViewById(R.id.image_listview);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                        }
                    });
                }
            } catch (Exception ex) {

                // The dialog text includes the exception's description. Choosing OK finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(RT_Notifications.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("Info");
                builder.setMessage("Something Went Wrong" + ex.toString());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
                builder.create().show();
            }
            // Runs after both success and failure, so the progress bar is hidden either way.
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
