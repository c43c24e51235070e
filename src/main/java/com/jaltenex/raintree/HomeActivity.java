/*
 * Home screen with a one-page pager of store categories under a sliding tab strip, a neighborhood
 * label and a search action. onResume fills the label either from GpsTracker or from the saved
 * "ZIP_city" preference, depending on "location_mode". Tapping search writes a tracking URL into
 * trackingUrl, starts TrackingTask to read it off the UI thread, and opens SearchActivity. The
 * analytics tracker is fetched in onCreate, and the activity start is reported in onStart.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;

public class HomeActivity extends NavDrawerActivity implements CategoryFragment.FragmentInteractionListener {
    ViewPager viewPager = null;
    TextView locationText;
    SlidingTabLayout tabLayout = null;
    HomePagerAdapter pagerAdapter;
    /**
     * Written on the UI thread by the search action and read on a background thread by
     * TrackingTask. Each tap overwrites it.
     */
    String trackingUrl = "";

    /**
     * Updated only in onResume when the GPS path is taken and a location is available; otherwise
     * they keep earlier values, starting at 0.
     */
    double latitude = 0, longitude = 0;

    @Override
    protected int getSelectedItem() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        locationText = (TextView) findViewById(R.id.home_neighborhood);

        pagerAdapter = new HomePagerAdapter(
                getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Spaces in the device id become %20 through a plain replace, while the location label
            // goes through Uri.encode, which also escapes reserved characters such as & and =.
            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID).replace(" ", "%20");

            // The category text is encoded the same way, so "Home Activity" becomes
            // "Home%20Activity". A label such as "Park Slope" becomes "Park%20Slope".
            trackingUrl = "http://api.example/capturedata_script.php?device_id=" + deviceId + "&action_performed=click&name=Search&activity_category=" + "Home Activity".replace(" ", "%20") + "&location=" + Uri.encode(locationText.getText().toString());

            // The task runs in the background and is not awaited; SearchActivity opens right away.
            new TrackingTask().execute();
            Intent i = new Intent(getBaseContext(), SearchActivity.class);
            startActivity(i);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        GpsTracker gpstracker = new GpsTracker(getBaseContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Log.wtf("AppLog",sp.getString("location_mode", ""));
        // The GPS path is taken when the mode is "GPS" or when the key was never stored, so a
        // fresh install uses GPS. Any other stored mode shows the saved "ZIP_city" text, or an
        // empty string if that is missing.
        if (sp.getString("location_mode", "").equals("GPS") ||
                !sp.contains("location_mode")) {
            if (gpstracker.canGetLocation()) {
                latitude = gpstracker.getLatitude();
                longitude = gpstracker.getLongitude();
                gpstracker.showCity(locationText);
            } else {
                gpstracker.showSettingsAlert();
            }
        } else {
            locationText.setText(sp.getString("ZIP_city", ""));
        }
        // super.onResume runs only after the label and coordinates have been refreshed.
        super.onResume();
    }

    @Override
    protected void onStart() {
        // library hook for activity start
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();

    }

    /**
     * Has exactly one page, and getItem returns CategoryFragment.newInstance(0) for every index.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                default:

                    return CategoryFragment.newInstance(0);
            }
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Get the page title based on its position
            switch (position) {

                // Java allows default before case 0: index 0 is titled "Store Categories" and any
                // other index gets null.
                default:
                    return null;
                case 0:
                    return "Store Categories";

            }
        }
    }

    /**
     * Passes the current trackingUrl to JsonFetcher.fetchJson and ignores the parsed result. Any
     * exception is logged and not rethrown, so the task always ends with "Done".
     */
    private class TrackingTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JsonFetcher parser = new JsonFetcher();

            try {
                parser.fetchJson(trackingUrl);
            } catch (Exception e) {
                Log.wtf("AppLogger", e.toString());
            }
            return "Done";
        }
    }

}
