/*
 * Shows one promotion from the extras passed by ProductActivity: its name, struck-through original
 * price, discounted price, description, store name and phone, and an image loaded off the main
 * thread. Three handlers act on the screen. "More" reopens ProductActivity for the same store.
 * "Share" saves a screenshot to external storage and offers it through a share chooser. Tapping
 * the phone sends a call-tracking request and opens the dialer. The call handler stores its
 * tracking URL in callUrl before starting CallTrackingTask, which reads that field instead of its
 * arguments.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.jaltenex.raintree.model.CouponItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromotionActivity extends NavDrawerActivity {

    TextView orgPriceView;
    TextView productNameView;
    Button moreButton;
    ImageView productImageView;
    TextView discPriceView;
    TextView productDetailView;
    TextView storeNameView;
    TextView storePhoneView;
    Button shareButton;
    ArrayList<CouponItem> coupons = new ArrayList<>();
    /**
     * Last known coordinates, kept across phone taps. Without a location fix, the previous values
     * are geocoded, which are 0.0 at first.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Written by the phone handler just before CallTrackingTask starts; the task reads it on its
     * background thread.
     */
    String callUrl = "";

    @Override
    protected int getSelectedItem() {
        return 2;
    }

    /**
     * Enabling the drawing cache on the root view renders the current screen, and createBitmap
     * copies it so the result stays valid after the cache is disabled. The copy is also written as
     * a timestamped PNG to external storage. A write failure is only printed, and the bitmap is
     * still returned.
     */
    private Bitmap captureScreen() {
        Bitmap b;
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory().toString(), "SCREEN" + System.currentTimeMillis() + ".png"));
            b.compress(Bitmap.CompressFormat.PNG, 50, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Sends the GET in callUrl and ignores the response. It takes no arguments, so callUrl must be
     * set before execute, and errors are only logged.
     */
    private class CallTrackingTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            JsonFetcher jsonParser = new JsonFetcher();
            try {
                jsonParser.fetchJson(callUrl);
            } catch (Exception e) {
                Log.wtf("novaer", e.toString());
            }
            return "Done";
        }
    }

    /**
     * Runs on the calling thread; here it is called only from PromotionImageLoadTask's background
     * step. Returns null for a malformed URL, an I/O error, or data that BitmapFactory cannot
     * decode.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL url1 = new URL(url);
            InputStream stream = url1.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Expects exactly two arguments in this order: the target ImageView, then the URL string. Any
     * other order fails with ClassCastException.
     */
    private class PromotionImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(Object... args) {
            // Kept in a field so that onPostExecute, which runs on the main thread, can reach the
            // view.
            this.imageView = (ImageView) args[0];

            String productURL = (String) args[1];
            Log.wtf("imageurl", productURL);
            return downloadBitmap(productURL);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the image rather than keeping whatever was shown.
            imageView.setImageBitmap(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        moreButton = (Button) findViewById(R.id.btnmore);
        shareButton = (Button) findViewById(R.id.btnshare);
        orgPriceView = (TextView) findViewById(R.id.orgprice);
        productNameView = (TextView) findViewById(R.id.productName);
        storeNameView = (TextView) findViewById(R.id.storename);
        productImageView = (ImageView) findViewById(R.id.imageView);
        discPriceView = (TextView) findViewById(R.id.descprice);
        productDetailView = (TextView) findViewById(R.id.productDetail);
        storePhoneView = (TextView) findViewById(R.id.storephone);

        // Strike through the original price
        orgPriceView.setPaintFlags(orgPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Intent storeIntent = getIntent();
        // Each view is filled only when its extra is present, so a missing extra leaves the
        // layout's own text in place. The key names match the ones ProductActivity puts.
        if (storeIntent.hasExtra("storeName")) {
            storeNameView.setText("Promotion By " + storeIntent.getStringExtra("storeName"));
        }

        if (storeIntent.hasExtra("StorePhone")) {
            storePhoneView.setText("Call Now : " + storeIntent.getStringExtra("StorePhone"));
        }

        if (storeIntent.hasExtra("ProductName")) {
            productNameView.setText(storeIntent.getStringExtra("ProductName"));
        }

        if (storeIntent.hasExtra("ProductOrgPrice")) {
            // For example, an OrgPrice of "20" shows as " $20", struck through by the flag set
            // above.
            orgPriceView.setText(" $" + storeIntent.getStringExtra("ProductOrgPrice"));
        }

        if (storeIntent.hasExtra("ProductDiscPrice")) {
            discPriceView.setText("Discounted Price : $" + storeIntent.getStringExtra("ProductDiscPrice"));
        }

        if (storeIntent.hasExtra("ProductURL")) {
            new PromotionImageLoadTask().execute(productImageView, storeIntent.getStringExtra("ProductURL"));
        }

        if (storeIntent.hasExtra("productDetail")) {
            productDetailView.setText(storeIntent.getStringExtra("productDetail"));
        }

        // ProductActivity expects "StoreId", "StoreName" and "StorePhone", but this screen
        // received them as "storeId", "storeName" and "StorePhone", so the keys are renamed here.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent storeIntent = getIntent();
                Intent productIntent = new Intent(getBaseContext(), ProductActivity.class);
                productIntent.putExtra("StoreId", storeIntent.getStringExtra("storeId"));
                productIntent.putExtra("StoreName", storeIntent.getStringExtra("storeName"));
                productIntent.putExtra("StorePhone", storeIntent.getStringExtra("StorePhone"));
                startActivity(productIntent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // captureScreen already saves one timestamped copy. The same bitmap is saved again
                // as logo.PNG, which the share intent points to, and each later share overwrites
                // that file.
                Bitmap b = captureScreen();

                String storagePath = Environment.getExternalStorageDirectory().toString();
                File f = new File(storagePath, "logo.PNG");

                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    b.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_SHORT).show();
                    // If the write fails, the share is abandoned after the toast, so no chooser
                    // opens for a missing file.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.parse("android.resource://com.example.shopapp/*");
                try {
                    v.getContext().getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                shareIntent.setType("image/png");
                // The file URI and the product name text both go to whichever app the user picks
                // from the chooser.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                shareIntent.putExtra(Intent.EXTRA_TEXT, productNameView.getText());
                v.getContext().startActivity(Intent.createChooser(shareIntent, "Share AppsHoodie"));
            }
        });

        storePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same locality lookup as in ProductActivity's click handler: GPS coordinates are
                // geocoded to a locality, which is replaced by ZIP_city when location_mode is set
                // to anything other than "GPS".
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
                    usersAddress = geocoder.getFromLocation(latitude, longitude, 1);
                    locality = usersAddress.get(0).getLocality();
                } catch (Exception e) {
                    Log.wtf("nova", e.toString());
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                Log.wtf("nova", prefs.getString("location_mode", ""));
                // A manually chosen location overrides the GPS locality
                if(!prefs.getString("location_mode", "").equals("GPS") && prefs.contains("location_mode")){
                    locality = prefs.getString("ZIP_city","");
                }
                String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // The number is recovered by removing the "Call Now : " prefix from the displayed
                // text; for example, "Call Now : 123" gives name=123. This must be assigned before
                // CallTrackingTask starts.
                callUrl = "http://api.storeapp.example/capturedata_script.php?device_id=" + deviceId.replace(" ", "%20") + "&action_performed=call&activity_category=" + "Promotion Activity".replace(" ", "%20") + "&name=" + Uri.encode(storePhoneView.getText().toString().replace("Call Now : ", "")) + "&location=" + Uri.encode(locality);
                new CallTrackingTask().execute();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storePhoneView.getText().toString().replace("Call Now : ", "")));
                // The tracking request is sent before this check, so tablets are tracked too, even
                // though they get a toast instead of the dialer.
                if (getResources().getBoolean(R.bool.isTab)) {
                    Toast.makeText(getBaseContext(), "This feature is not available in tablet.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(callIntent);
                }
            }
        });


        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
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
        // Reports an app activation to the Facebook app-events SDK each time this screen resumes.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStart() {
        // Reports this screen's start to Google Analytics before the framework's onStart runs.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
}
