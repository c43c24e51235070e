/*
 * Shows stores near the user on a map and in a list, loaded from a store distance web script, and
 * opens a product screen when a store is tapped. onResume works out the search centre from either
 * saved ZIP coordinates or the GPS tracker, redraws the map with a radius circle, and rebuilds the
 * static request URLs. It then starts StoreLoadTask and RatingTask. Those background tasks read
 * the static URL fields when they run, so each URL must be assigned before its task is executed.
 * StoreLoadTask fills the shared stores list, adds markers and attaches the click handler that
 * fires CaptureTask.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaltenex.raintree.adapter.StoreListAdapter;
import com.jaltenex.raintree.model.StoreItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreActivity extends NavDrawerActivity {
    /**
     * Backing list for the store list adapter, appended to by StoreLoadTask and indexed by click
     * position when a row is tapped.
     */
    ArrayList<StoreItem> stores = new ArrayList<StoreItem>();
    StoreListAdapter listAdapter;
    /**
     * Static URL strings shared with the inner AsyncTasks, which read them inside doInBackground
     * rather than receiving them as execute arguments.
     */
    private static String distanceUrl = "";
    private static String ratingUrl = "";
    private static String captureUrl = "";
    JSONArray storesArray = null;
    private GoogleMap map;
    ImageView searchButton;

    /**
     * Fixed starting centre, replaced in onResume by either the ZIP coordinates or the GPS
     * coordinates before the camera moves.
     */
    LatLng currentLocation = new LatLng(40.04297722985181, -105.83576894999999);
    /**
     * Stay 0.0 when the GPS tracker cannot get a location, and those zeros then go into the
     * distance URL and the circle centre.
     */
    double latitude = 0.0;
    double longitude =0.0;

    @Override
    protected int getSelectedItem() {
        // Reports 2 to the NavDrawerActivity base class as this screen's selected item.
        return 2;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // The map is obtained once here and used by onResume and StoreLoadTask, so later calls
        // assume the fragment returned a map.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

        RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        searchButton = (ImageView)findViewById(R.id.header_btnsearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(searchIntent);
            }
        });


        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Asks the application object for its app tracker; the returned tracker is not kept here.
        application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        map.animateCamera(CameraUpdateFactory.zoomTo(10.0f), 2000, null);

        //For getting Intent data
        Intent intent = getIntent();

        // Reads the current GPS position if available, otherwise shows the tracker's settings
        // prompt and leaves the coordinates at their previous values.
        GpsTracker gpsTracker = new GpsTracker(this);
        if(gpsTracker.canGetLocation())
        {
            latitude = gpsTracker.getLatitude();
            longitude =gpsTracker.getLongitude();
        }
        else
        {
            gpsTracker.showSettingsAlert();
        }

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(StoreActivity.this);
        // Empty or missing preferences fall back to a 3 mile radius and "closest" mode, the same
        // defaults onResume applies.
        String mile = (shared.getString("mile", ""));
        if(mile.isEmpty())
        {
            mile = "3";
        }
        String mode = (shared.getString("mode", ""));
        if(mode.isEmpty())
        {
            mode = "closest";
        }
        String category = "";
        // A category passed in the launching intent takes priority over the saved preference;
        // onResume reads only the preference.
        if(intent.hasExtra("category"))
        {
            category = intent.getStringExtra("category");
        }
        else
        {
            category = (shared.getString("category", ""));
        }
        // Spaces in the category are replaced with %20, so a category of "Home Goods" is sent as
        // CategoryName=Home%20Goods; other characters are added as they are.
        distanceUrl = "http://store-api.example/store_distance_script.php?distance=" + mile + "&lat=" + String.valueOf(latitude) + "&lng=" + String.valueOf(longitude) +"&CategoryName="+category.replace(" ","%20")+"&mode="+mode;
        ratingUrl = "http://store-api.example/ratingcronbycategory.php?CategoryName="+category.replace(" ","%20");
        Log.wtf("dbg1",distanceUrl);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(StoreActivity.this);
        String mile = (shared.getString("mile", ""));
        if(mile.isEmpty())
        {
            mile = "3";
        }
        String mode = (shared.getString("mode", ""));
        if(mode.isEmpty())
        {
            mode = "closest";
        }
        String category = (shared.getString("category", ""));

        // ZIP mode is used only when location_mode exists and is not "GPS"; a missing key falls
        // through to the GPS branch.
        if(!shared.getString("location_mode", "").equals("GPS") && shared.contains("location_mode"))
        {
            String zip_lat = (shared.getString("ZIP_lat", ""));
            String zip_lng = (shared.getString("ZIP_lng", ""));
            // Stored ZIP coordinates are strings, parsed here and passed into the distance URL
            // unchanged.
            currentLocation = new LatLng(Double.valueOf(zip_lat), Double.valueOf(zip_lng));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10.0f));
            distanceUrl = "http://store-api.example/store_distance_script.php?distance=" + mile + "&lat=" + zip_lat + "&lng=" + zip_lng + "&CategoryName=" + category.replace(" ", "%20") + "&mode=" + mode;
        }
        else
        {
            GpsTracker gpsTracker = new GpsTracker(this);
            if(gpsTracker.canGetLocation())
            {
                latitude = gpsTracker.getLatitude();
                longitude =gpsTracker.getLongitude();
            }
            else
            {
                gpsTracker.showSettingsAlert();
            }
            // Builds the centre from the latitude and longitude fields, which may still hold 0.0
            // or older readings if GPS was unavailable.
            currentLocation = new LatLng(latitude, longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10.0f));
            CircleOptions circleOptions = new CircleOptions()
                    .center(currentLocation)   //set center
                    .radius(10000)   //set radius in meters
                    .strokeColor(Color.RED)
                    .fillColor(Color.BLUE);
            map.addCircle(circleOptions);
            distanceUrl = "http://store-api.example/store_distance_script.php?distance=" + mile + "&lat=" + String.valueOf(latitude) + "&lng=" + String.valueOf(longitude) + "&CategoryName=" + category.replace(" ", "%20") + "&mode=" + mode;

        }
        // Clears every overlay, including old store markers and circles, before the radius circle
        // is drawn and StoreLoadTask adds new markers.
        map.clear();
        // miles to meters
        double radiusInMeters = (Double.valueOf(mile))*1609.34;
        // The radius is the saved mile value converted to meters, so the default "3" gives 3 ×
        // 1609.34 = 4828.02 m around currentLocation.
        CircleOptions circleOptions = new CircleOptions()
                .center(currentLocation)   //set center
                .radius(radiusInMeters)   //set radius in meters
                .fillColor(0x44ff0000)
                .strokeColor(Color.RED)
                .strokeWidth(4);
        map.addCircle(circleOptions);
        ratingUrl = "http://store-api.example/ratingcronbycategory.php?CategoryName="+category.replace(" ", "%20");
        Log.wtf("dbg1",distanceUrl);

        // Both tasks start only after distanceUrl and ratingUrl have been rebuilt above, so they
        // fetch with the current preferences.
        new StoreLoadTask().execute();
        new RatingTask().execute();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Tells Google Analytics this activity started, before the superclass onStart runs.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    /**
     * Fetches the store list from distanceUrl in the background, then on the UI thread fills the
     * list view and map markers from the "Stores" array.
     */
    private class StoreLoadTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            JsonFetcher jf = new JsonFetcher();
            try{
                json = jf.fetchJson(distanceUrl);
            }
            catch (Exception e)
            {
                Log.wtf("dbgerr",e.toString());
            }
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try
            {
                // Clears the adapter from a previous load before the new results are added.
                if(listAdapter != null)
                {
                    listAdapter.clear();
                }
                // A null result or a missing "Stores" key throws here and ends in the same "No
                // Stores" dialog as an empty array.
                storesArray = json.getJSONArray("Stores");
                // On an empty array the dialog's OK button finishes the activity; the loop below
                // then runs zero times.
                if(storesArray.length()==0) {
                    AlertDialog.Builder ad =   new AlertDialog.Builder(StoreActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    ad.setTitle("Info");
                    ad.setMessage("No Stores found arround you");
                    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    ad.create().show();
                }
                // Any missing key in a store object throws and jumps to the catch dialog, leaving
                // markers and rows already added for earlier stores in place.
                for(int i = 0; i < storesArray.length(); i++){
                    JSONObject c = storesArray.getJSONObject(i);
                    // Storing each json item in variable
                    String StoreId = c.getString("StoreId");
                    String Pickup = c.getString("Pickup");
                    String rev = c.getString("Rev");
                    String StoreName = c.getString("StoreName");
                    String address = c.getString("StoreAddress");
                    String lat = c.getString("StoreLat");
                    String lng = c.getString("StoreLon");
                    String hop =c.getString("Hop");
                    String rating = c.getString("StoreRating");
                    String phone = c.getString("StorePhone");
                    String distance = c.getString("distance");
                    // Only stores with both coordinates get a marker, but every store is still
                    // added to the list below.
                    if(!lat.isEmpty() && !lng.isEmpty()) {
                        Log.wtf("dbg1", lat + " lat " + lng);
                        map.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(lat), Float.parseFloat(lng)))
                                .title(StoreName));
                    }
                    // A new adapter is created and set on the list view for each store, so the
                    // view ends up bound to an adapter over the full list.
                    stores.add(new StoreItem(StoreId, StoreName,address,phone,hop,Pickup,rating,distance));
                    //For Listview
                    listAdapter = new StoreListAdapter(StoreActivity.this, R.layout.store_list_item, stores);
                    ListView listView = (ListView) findViewById(R.id.store_listview);
                    listView.setAdapter(listAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // On a tap, works out a city for the capture request, sends it, and opens
                        // ProductActivity for the store at that position.
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            String city = "";
                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                            try {
                                // Reverse-geocodes the GPS fields even in ZIP mode; any failure,
                                // including an empty result list, leaves city as "".
                                addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the maximum number of results to return
                                city = addresses.get(0).getLocality();
                            }
                            catch (Exception e)
                            {
                                Log.wtf("dbg",e.toString());
                            }
                            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            Log.wtf("dbg",shared.getString("location_mode", ""));
                            // In ZIP mode the saved ZIP city replaces the geocoded one.
                            if(!shared.getString("location_mode", "").equals("GPS") && shared.contains("location_mode"))
                            {
                                city = (shared.getString("ZIP_city", ""));
                            }
                            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            // The city goes through Uri.encode, while the device id only has its
                            // spaces replaced; CaptureTask reads this static field when it runs.
                            captureUrl = "http://store-api.example/capturedata_script.php?device_id="+android_id.replace(" ","%20")+"&action_performed=click&activity_category="+"Store Activity".replace(" ","%20")+"&name="+stores.get(position).getStoreId()+"&location="+Uri.encode(city);
                            new CaptureTask().execute();
                            // ProductActivity receives the tapped store's id, name and phone as
                            // extras.
                            Intent intent = new Intent(getBaseContext(), ProductActivity.class);
                            intent.putExtra("StoreId",stores.get(position).getStoreId());
                            intent.putExtra("StoreName",stores.get(position).getStoreName());
                            intent.putExtra("StorePhone",stores.get(position).getStorePhone());
                            startActivity(intent);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Shown for any exception in this method, with OK finishing the activity just as
                // in the empty-result case.
                AlertDialog.Builder ad =   new AlertDialog.Builder(StoreActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                ad.setTitle("Info");
                ad.setMessage("No Stores found arround you");
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                ad.create().show();
            }



        }
    }
    /**
     * Calls ratingUrl in the background; the response is not read and the task always returns
     * "Done", with errors only logged.
     */
    private class RatingTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
                JsonFetcher jf = new JsonFetcher();
            try{
                jf.fetchJson(ratingUrl);
            }
            catch (Exception e)
            {
                Log.wtf("dbgerr",e.toString());
            }
                return "Done";
        }
    }

    /**
     * Calls captureUrl in the background to record a store click; errors are logged and the result
     * is always "Done".
     */
    private class CaptureTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            JsonFetcher jf = new JsonFetcher();
            try{
                jf.fetchJson(captureUrl);

            }
            catch (Exception e)
            {
                Log.wtf("dbgerr",e.toString());
            }
            return "Done";

        }
    }
}
