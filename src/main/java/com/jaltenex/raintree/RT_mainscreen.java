/*
 * The home screen shows an optional welcome text and sends each of nine buttons to its screen. On
 * every creation it also fetches category data in the background. Once that arrives, the data is
 * flattened into the default shared preferences as arrays, each a key_size count plus key_0, key_1
 * and so on. RT_servicemenu reads these arrays back. The fetch and its parsing happen only after
 * the buttons are wired, so the screen works while loading.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RT_mainscreen extends AppCompatActivity {
    /**
     * Read in the worker thread by CategoryLoadTask.
     */
    private String categoryUrl = "http://app-backend.example/category_script.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_mainscreen);

        TextView welcome = (TextView) findViewById(R.id.txtwelcome);
        // With no "msg" extra the view is set to GONE, so it takes no room in the layout.
        if (getIntent().hasExtra("msg")) {
            welcome.setText(getIntent().getStringExtra("msg"));
        } else {
            welcome.setVisibility(View.GONE);
        }

        // buttons[i] opens screens[i]; both arrays must keep the same length and order.
        int[] buttons = {R.id.btn_menu, R.id.btn_gallery, R.id.btn_deals, R.id.btn_book, R.id.btn_feedback,
                R.id.btn_points, R.id.btn_notifications, R.id.btn_contact, R.id.btn_about};
        Class<?>[] screens = {RT_mainmenu.class, RT_gallerymenu.class, RT_deals.class, RT_bookappointment.class,
                RT_feedback.class, RT_Points.class, RT_Notifications.class, RT_Contactus.class, RT_Aboutus.class};
        for (int i = 0; i < buttons.length; i++) {
            // Copied to a final local on each pass so every listener captures its own screen
            // class.
            final Class<?> screen = screens[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RT_mainscreen.this, screen));
                }
            });
        }

        new CategoryLoadTask().execute();
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    /**
     * Example: key "X" with ["a", "b"] stores X_size=2, X_0="a", X_1="b". Older entries past the
     * new size stay in storage, but readers bounded by _size never reach them.
     */
    private void saveArray(SharedPreferences.Editor editor, String key, List<String> values) {
        editor.putInt(key + "_size", values.size());
        for (int i = 0; i < values.size(); i++) {
            editor.putString(key + "_" + i, values.get(i));
        }
    }

    private class CategoryLoadTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on a worker thread; yields null when the fetch fails.
            return new JsonFetcher().fetchJson(categoryUrl);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null result, missing key or wrong JSON type throws inside this try. The editor is
            // then never committed, so the earlier stored data stays whole.
            try {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RT_mainscreen.this).edit();
                List<String> names = new ArrayList<String>();
                List<String> arrayNames = new ArrayList<String>();
                // Expects "Categories" as an array of objects, each with "name", "array" and a
                // "services" string array. "Gallery" must be an array of objects with "id" and
                // "name".
                JSONArray categories = json.getJSONArray("Categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    names.add(c.getString("name"));
                    arrayNames.add(c.getString("array"));
                    JSONArray services = c.getJSONArray("services");
                    List<String> serviceNames = new ArrayList<String>();
                    for (int j = 0; j < services.length(); j++) {
                        serviceNames.add(services.getString(j));
                    }
                    // Each category's services are stored under the key named by its own "array"
                    // field, which RT_servicemenu receives as the "CatArray" extra.
                    saveArray(editor, c.getString("array"), serviceNames);
                }
                // CAT_MAIN holds the display names and CAT_ARRAYNAME the matching storage keys at
                // the same indexes.
                saveArray(editor, "CAT_MAIN", names);
                saveArray(editor, "CAT_ARRAYNAME", arrayNames);

                List<String> galleryIds = new ArrayList<String>();
                List<String> galleryNames = new ArrayList<String>();
                JSONArray gallery = json.getJSONArray("Gallery");
                for (int i = 0; i < gallery.length(); i++) {
                    galleryIds.add(gallery.getJSONObject(i).getString("id"));
                    galleryNames.add(gallery.getJSONObject(i).getString("name"));
                }
                saveArray(editor, "GAL_CI", galleryIds);
                saveArray(editor, "GAL_CN", galleryNames);
                // commit() writes everything in one step on the main thread; nothing is written if
                // any earlier step threw.
                editor.commit();
            } catch (Exception e) {
                Log.wtf("RT_mainscreen", "Categories not loaded: " + e);
            }
        }
    }
}
