/*
 * Shows the products, coupons, deals and promotions of one store, and sends a tap on any of them
 * to a matching detail screen. onCreate reads the store from the launching intent, sets the shared
 * productsUrl and starts ProductsLoadTask. That task's onPostExecute turns the "Product" JSON
 * array into CouponItem entries in products and wires up the list view. The click handler works
 * out a locality from GPS or the saved preference, fires ProductTrackingTask requests, and starts
 * CouponActivity, DealActivity, PromotionActivity or ProductDetailsActivity with the item's fields
 * as extras. The store fields and products are shared by the activity and its inner tasks, and are
 * read on the main thread once loading finishes.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jaltenex.raintree.adapter.CouponAdapter;
import com.jaltenex.raintree.model.CouponItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends NavDrawerActivity {

    /**
     * Static, so every instance of this screen shares it. onCreate must assign it before
     * ProductsLoadTask runs, because doInBackground reads it rather than its arguments.
     */
    private static String productsUrl = "";

    private class ProductsLoadTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the main thread. The task is started with no arguments, so the URL comes
            // from productsUrl, and a null result is handled in onPostExecute.
            return new JsonFetcher().fetchJson(productsUrl);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Runs on the main thread. If the fetch returned null or the response has no
                // "Product" array, the exception lands in the catch below and the same "nothing
                // found" dialog is shown.
                productArray = json.getJSONArray("Product");
                // An empty array shows a dialog whose OK button closes this screen; the loop below
                // then runs zero times, so no adapter is set.
                if(productArray.length()==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    builder.setTitle("Info");
                    builder.setMessage("No Promotions, Deals and coupons found");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    });

                    AlertDialog dlg = builder.create();
                    dlg.show();
                }

                // Each entry must hold every key read below. A missing key throws JSONException,
                // which ends the loop and shows the dialog, while the items already added stay in
                // products.
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject c = productArray.getJSONObject(i);

                    String productId = c.getString("ProductId");
                    String productName = c.getString("ProductName");
                    String productOrgPrice = c.getString("OrgPrice");
                    String productDiscPrice = c.getString("DiscPrice");
                    String productType = c.getString("ProductType");
                    String productDetail = c.getString("CouponDesc");
                    String productCatName = c.getString("Type");
                    // Spaces in the image path are escaped as %20 so the string can later be
                    // opened as a URL; other characters are left as they are.
                    String productURL = c.getString("Image").replace(" ", "%20");

                    // The store fields come from the launching intent, so every item carries the
                    // same store id, name and phone.
                    products.add(new CouponItem(productId, productName, productOrgPrice, productDiscPrice, productType, productURL, productCatName, storeId, storeName,storePhone, productDetail));

                    // A new adapter over the shared products list is set on each pass, so after
                    // the last pass the list view shows every parsed item.
                    CouponAdapter adapter = new CouponAdapter(ProductActivity.this, ProductActivity.this, R.layout.product_list_item, products);
                    ListView productListView = (ListView) findViewById(R.id.store_listview);
                    productListView.setAdapter(adapter);

                    productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Runs on the main thread for each tap. When no location is available,
                            // the settings prompt is shown but latitude and longitude keep their
                            // previous values, which are 0.0 on the first tap.
                            GpsTracker gpsTracker = new GpsTracker(getBaseContext());
                            if (gpsTracker.canGetLocation()) {
                                latitude = gpsTracker.getLatitude();
                                longitude = gpsTracker.getLongitude();
                            } else {
                                gpsTracker.showSettingsAlert();
                            }
                            Geocoder geocoder;
                            List<Address> usersAddress = null;
                            String locality = "";
                            geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                            try {
                                // Asks for at most one address. If the geocoder fails or returns
                                // an empty list, get(0) throws, the exception is logged and
                                // locality stays "".
                                usersAddress = geocoder.getFromLocation(latitude, longitude, 1);
                                locality = usersAddress.get(0).getLocality();
                            } catch (Exception e) {
                                Log.wtf("nova", e.toString());
                            }
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            Log.wtf("nova", prefs.getString("location_mode", ""));
                            // A manually chosen location overrides the GPS locality
                            if(!prefs.getString("location_mode", "").equals("GPS") && prefs.contains("location_mode")){
                                // When the key is absent, getString returns "" but contains is
                                // false, so the GPS locality is kept. When location_mode holds any
                                // value other than "GPS", the stored ZIP_city replaces it, or ""
                                // if ZIP_city is unset.
                                locality = prefs.getString("ZIP_city","");
                            }
                            // Identifies the device in each tracking URL below. Only spaces are
                            // escaped in it, while the other query values go through Uri.encode.
                            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Every tap sends this first tracking request, naming the product and
                            // using the store name as its category. It runs in the background and
                            // its response is not used here.
                            trackingUrl = "http://api.storeapp.example/capturedata_script.php?device_id=" + deviceId.replace(" ", "%20") + "&action_performed=click&name=" + Uri.encode(products.get(position).getProductName()) + "&activity_category=" + Uri.encode(storeName) + "&location=" + Uri.encode(locality);
                            new ProductTrackingTask().execute(trackingUrl);

                            Intent intent = null;
                                // The type string picks the target screen by an exact,
                                // case-sensitive match. "coupon", "deal" and "promotion" also send
                                // a second tracking request that names the store id and a fixed
                                // category for that screen.
                                if (products.get(position).getType().equals("coupon")) {
                                    intent = new Intent(getBaseContext(), CouponActivity.class);
                                    trackingUrl = "http://api.storeapp.example/capturedata_script.php?device_id=" + deviceId.replace(" ", "%20") + "&action_performed=click&name=" + storeId.replace(" ", "%20") + "&activity_category=" + "Coupon Activity".replace(" ", "%20") + "&location=" + Uri.encode(locality);
                                    new ProductTrackingTask().execute(trackingUrl);
                                } else if (products.get(position).getType().equals("deal")) {
                                    intent = new Intent(getBaseContext(), DealActivity.class);
                                    trackingUrl = "http://api.storeapp.example/capturedata_script.php?device_id=" + deviceId.replace(" ", "%20") + "&action_performed=click&name=" + storeId.replace(" ", "%20") + "&activity_category=" + "Deal Activity".replace(" ", "%20") + "&location=" + Uri.encode(locality);
                                    new ProductTrackingTask().execute(trackingUrl);
                                } else if (products.get(position).getType().equals("promotion")) {
                                    intent = new Intent(getBaseContext(), PromotionActivity.class);
                                    trackingUrl = "http://api.storeapp.example/capturedata_script.php?device_id=" + deviceId.replace(" ", "%20") + "&action_performed=click&name=" + storeId.replace(" ", "%20") + "&activity_category=" + "Promotion Activity".replace(" ", "%20") + "&location=" + Uri.encode(locality);
                                    new ProductTrackingTask().execute(trackingUrl);
                                } else {
                                    // Any other type, including an empty one, opens the generic
                                    // details screen and sends no second request.
                                    intent = new Intent(getBaseContext(), ProductDetailsActivity.class);
                                }

                                // Key spelling matters to the receivers. PromotionActivity reads
                                // "storeName", "StorePhone", "ProductName" and the other keys
                                // exactly as written here, and passes "storeId" back to this
                                // screen as "StoreId".
                                intent.putExtra("storeId", storeId);
                                intent.putExtra("storeName", storeName);
                                intent.putExtra("StorePhone", storePhone);
                                intent.putExtra("productDetail", products.get(position).getProductDetail());
                                intent.putExtra("ProductName", products.get(position).getProductName());
                                intent.putExtra("ProductDiscPrice", products.get(position).getDiscountPrice());
                                intent.putExtra("ProductOrgPrice", products.get(position).getOriginalPrice());
                                intent.putExtra("ProductURL", products.get(position).getProductUrl());
                                intent.putExtra("Type", products.get(position).getType());
                                startActivity(intent);
                            }
                        });
                }
            } catch (Exception ex) {

                // Reached on a null response, a missing "Product" array, a missing key in any
                // entry, or any other error while parsing or wiring the list. OK closes the
                // screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("Info");
                builder.setMessage("No Promotions, Deals and coupons found");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                    }
                });

                AlertDialog dlg = builder.create();
                dlg.show();
                ex.printStackTrace();
            }
        }
    }

        /**
         * Fire-and-forget GET of the tracking URL passed as the first argument. Failures are only
         * logged, and no onPostExecute reads the "Done" result.
         */
        private class ProductTrackingTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                JsonFetcher jsonParser = new JsonFetcher();
                try {
                    jsonParser.fetchJson(args[0]);
                } catch (Exception e) {
                    Log.wtf("novaer", e.toString());
                }
                return "Done";
            }
        }

    /**
     * Filled only by ProductsLoadTask and read by position in the click handler, so positions in
     * the list view match indexes here.
     */
    ArrayList<CouponItem> products = new ArrayList<>();

    /**
     * Replaced from the launching intent in onCreate when it carries "StoreId". The load task and
     * the click handler copy these values into each item and into the extras.
     */
    String storeName = "Store Name";
    String storePhone = "";
    String storeId = "Store Id";
    String trackingUrl = "";
    JSONArray productArray = null;
    /**
     * Last known coordinates, kept across taps so that a later tap without a fix reuses the
     * previous position.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    ImageView headerSearchButton;

    /**
     * Fixed value handed to the base drawer activity; PromotionActivity returns the same value.
     */
    @Override
    protected int getSelectedItem() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        EditText searchBox = (EditText) findViewById(R.id.editText);
        Button searchButton = (Button) findViewById(R.id.btnsearch);
        // Tapping it opens SearchActivity with no extras.
        headerSearchButton = (ImageView) findViewById(R.id.header_btnsearch);

        headerSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(searchIntent);
            }
        });

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        Intent storeIntent = getIntent();
        // Without a "StoreId" extra, no request is made and the list stays empty with no dialog.
        if (storeIntent.hasExtra("StoreId")) {
            storeId = storeIntent.getStringExtra("StoreId");
            // The store id is appended as received; for example, a store id of 12 ends the URL
            // with "StoreId=12".
            productsUrl = "http://api.storeapp.example/FindProductByStore.php?StoreId=" + storeId;
            storeName = storeIntent.getStringExtra("StoreName");
            storePhone = storeIntent.getStringExtra("StorePhone");
            Log.wtf("Nova", productsUrl);
            // Started only after productsUrl, storeName and storePhone are set, because the task
            // and the item constructor read them.
            new ProductsLoadTask().execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reports this screen's start to Google Analytics before the framework's onStart runs.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
}
