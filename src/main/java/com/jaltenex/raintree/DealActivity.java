/*
 * Shows one deal built from intent extras and offers the same three actions as the coupon screen,
 * differing only in its layout, the "Deals By" title prefix and the tracking category. onCreate
 * binds the views, copies the extras into them and starts ImageLoadTask, which calls
 * downloadBitmap on a worker thread and sets the image afterwards. The more button opens
 * ProductActivity for the same store, and the share button saves a captureScreen snapshot as a PNG
 * and hands it to a send chooser. The phone line builds captureUrl from the device id, number and
 * a resolved locality, starts CaptureTask to request it, then dials on phones and shows a toast on
 * tablets.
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

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Deal detail screen inside the navigation drawer; the view fields are set in onCreate and used
 * later by the listeners and the background tasks.
 */
public class DealActivity extends NavDrawerActivity {
    Button moreButton;
    Button shareButton;
    TextView orgPrice;
    TextView product;
    TextView storeName;
    ImageView productImage;
    TextView descPrice;
    TextView detail;
    TextView phoneNumberTV;
    /**
     * Holds the tracking URL built by the phone listener; CaptureTask reads this field rather than
     * a parameter, so the listener assigns it before calling execute.
     */
    String captureUrl = "";

    /**
     * Copies the root view's drawing cache into a new bitmap and saves a SCREEN file named with
     * the current millis to external storage. Write errors are printed and ignored, and the bitmap
     * is still returned.
     */
    private Bitmap captureScreen() {
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        // The copy keeps the bitmap usable once the drawing cache is disabled just below.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(Environment
                    .getExternalStorageDirectory().toString(), "SCREEN"
                    + System.currentTimeMillis() + ".png"));
            // PNG compression ignores the quality argument of 50.
            b.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;

    }


    /**
     * @return returns the seelcted item when the drawer is opened
     */
    @Override
    protected int getSelectedItem() {
        // Matches CouponActivity, so both screens highlight the same drawer entry.
        return 2;
    }

    /**
     * Synchronous fetch that decodes the URL's response into a bitmap. It yields null on a bad
     * URL, on an I/O error, or when the bytes are not a decodable image, and it is called only
     * from ImageLoadTask's worker thread.
     */
    public Bitmap downloadBitmap(String urlConnection) {
        try {
            URL url = new URL(urlConnection);
            InputStream stream = url.openConnection().getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Each extra is applied only if present, so absent ones keep the layout's text. The views must
     * be bound first because the listeners below read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deal);


        moreButton = (Button) findViewById(R.id.btnmore);
        shareButton = (Button) findViewById(R.id.btnshare);
        orgPrice = (TextView) findViewById(R.id.orgprice);
        product = (TextView) findViewById(R.id.productName);
        storeName = (TextView) findViewById(R.id.storename);
        productImage = (ImageView) findViewById(R.id.imageView);
        descPrice = (TextView) findViewById(R.id.descprice);
        // The strike-through paint flag marks the original price as replaced by the discounted
        // one.
        orgPrice.setPaintFlags(orgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        detail = (TextView) findViewById(R.id.productDetail);

        phoneNumberTV = (TextView) findViewById(R.id.storephone);


        Intent in = getIntent();

        if (in.hasExtra("storeName")) {

            // With the extra "Corner Shop" the title reads "Deals By Corner Shop".
            storeName.setText("Deals By "
                            + in.getStringExtra("storeName")
            );
        }
        if (in.hasExtra("StorePhone")) {

            phoneNumberTV.setText("Call Now : "
                            + in.getStringExtra("StorePhone")
            );
        }
        if (in.hasExtra("ProductName")) {

            product.setText(in.getStringExtra("ProductName"));
        }
        if (in.hasExtra("ProductOrgPrice")) {

            // The price is shown exactly as sent, so the extra "9.5" becomes " $9.5".
            orgPrice.setText(" $" + in.getStringExtra("ProductOrgPrice"));
        }
        if (in.hasExtra("ProductDiscPrice")) {

            descPrice.setText("Discounted Price : $" + in.getStringExtra("ProductDiscPrice"));
        }
        if (in.hasExtra("ProductURL")) {


            // The ImageView must come first and the URL second, matching the casts in
            // ImageLoadTask.doInBackground.
            new ImageLoadTask().execute(productImage, in.getStringExtra("ProductURL"));


        }
        if (in.hasExtra("productDetail")) {

            detail.setText(in.getStringExtra("productDetail"));
        }


        // Reads the current intent again on click and renames two keys for ProductActivity:
        // storeId to StoreId and storeName to StoreName.
        moreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //for more activity when more deal button is clicked
                        Intent in = getIntent();
                        Intent intent = new Intent(getBaseContext(), ProductActivity.class);
                        intent.putExtra("StoreId", in.getStringExtra("storeId"));
                        intent.putExtra("StoreName", in.getStringExtra("storeName"));
                        intent.putExtra("StorePhone", in.getStringExtra("StorePhone"));
                        DealActivity.this.startActivity(intent);
                    }
                });


        shareButton.setOnClickListener
                (new Button.OnClickListener() {
                    public void onClick(View v) {

                        // A new snapshot is taken on each tap and then saved again below as
                        // logo.PNG.
                        Bitmap bm = captureScreen();
                        String storagePath = Environment.getExternalStorageDirectory().toString();
                        // The fixed name means every share replaces the previous file, and this
                        // path is the one attached to the share intent.
                        File file = new File(storagePath, "logo.PNG");

                        FileOutputStream fOut;
                        try {
                            fOut = new FileOutputStream(file);

                            bm.compress(Bitmap.CompressFormat.PNG, 50, fOut);

                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_SHORT).show();
                            // On a write failure the user gets a toast and the listener stops
                            // without sharing.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        Intent share = new Intent(Intent.ACTION_SEND);


                        Uri imageUri = Uri.parse("android.resource://com.example.dealfinder/*");
                        try {

                            v.getContext().getContentResolver().openInputStream(imageUri);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Attaches the PNG as EXTRA_STREAM through a file URI and the product name
                        // as EXTRA_TEXT, then asks the system for a chooser.
                        share.setType("image/png");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        share.putExtra(Intent.EXTRA_TEXT, product.getText());
                        v.getContext().startActivity(Intent.createChooser(share, "Share DealFinder"));


                    }
                });


        // Logs a call event to the tracking endpoint and then opens the dialer for the shown
        // number.
        phoneNumberTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a location fix the settings alert is shown and latitude and
                        // longitude stay as before, at 0 until a first fix.
                        GpsTracker gps = new GpsTracker(getBaseContext());
                        // check if GPS enabled
                        if (gps.canGetLocation()) {

                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        } else {
                            // can't get location
                            gps.showSettingsAlert();
                        }

                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                        String location = "";
                        try {

                            // Requests a single address; an empty list makes get(0) throw, and
                            // location then remains empty.
                            addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            location = addresses.get(0).getLocality();

                        } catch (Exception e) {

                            Log.wtf("dealfinder", e.toString());
                        }
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        Log.wtf("dealfinder", prefs.getString("location_mode", ""));

                        // Any stored location_mode other than GPS replaces the geocoded locality
                        // with the saved ZIP_city; if the key was never stored, the geocoded value
                        // stays.
                        if (!prefs.getString("location_mode", "").equals("GPS") && prefs.contains("location_mode")) {
                            location = prefs.getString("ZIP_city", "");
                        }
                        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Strips "Call Now : " to get the raw number for name, and the category
                        // becomes Deal%20Activity through the manual space replacement; the id,
                        // number and location are encoded with Uri.encode.
                        captureUrl = "http://tracking.dealfinder.example/capturedata_script.php?device_id=" + Uri.encode(android_id) + "&action_performed=call&activity_category=" + "Deal Activity".replace(" ", "%20") + "&name=" + Uri.encode(phoneNumberTV.getText().toString().replace("Call Now : ", "")) + "&location=" + Uri.encode(location);
                        new CaptureTask().execute();


                        // Uses ACTION_DIAL, so the number is only placed in the dialer and not
                        // called directly.
                        final Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumberTV.getText().toString().replace("Call Now : ", "")));
                        boolean tabletSize = getResources().getBoolean(R.bool.isTab);

                        // On devices where the isTab resource is true a toast replaces the dialer;
                        // the tracking request above is sent either way.
                        if (tabletSize) {
                            Toast.makeText(getBaseContext(), "This feature is not available in tablet.", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(in);
                        }
                    }
                });


        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Asks the application for its app tracker; the result is discarded.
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
            // The settings item returns true without doing anything; other items fall through to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {

        super.onResume();
    }


    /**
     * Background image loader; execute takes an ImageView and a URL string in that order.
     */
    private class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The view is saved on the task for use in onPostExecute, which AsyncTask calls on the
            // main thread after this returns.
            this.imageView = (ImageView) params[0];
            String url = (String) params[1];
            System.out.println(url);
            return downloadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // If the download returned null, the view is cleared.
            imageView.setImageBitmap(result);
        }
    }

    @Override
    protected void onStart() {
        // report the activity start to the tracking library
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    /**
     * Coordinates kept between taps; they are updated only when GpsTracker has a fix, otherwise
     * the last values or 0,0 are geocoded.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Requests captureUrl through JsonFetcher and ignores the reply; exceptions are logged and
     * swallowed.
     */
    private class CaptureTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {

            JsonFetcher jparser = new JsonFetcher();


            try {


                jparser
                        .fetchJson(
                                captureUrl
                        );
            } catch (Exception e) {

                Log.wtf("dealfinder_error", e.toString());
            }


            // The returned string is unused because no onPostExecute is defined.
            return "Done";

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


    }
}
