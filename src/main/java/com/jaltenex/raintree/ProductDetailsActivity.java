/*
 * Shows one product's image under a toolbar with a back arrow. onCreate reads "ProductURL" from
 * the launching intent into the static productUrl and starts ProductImageLoadTask. The task shows
 * a progress dialog, downloads and decodes the image off the main thread, and then either displays
 * it or shows a toast.
 */
package com.jaltenex.raintree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.net.URL;

public class ProductDetailsActivity extends NavDrawerActivity {

    /**
     * Static, so all instances share it. It holds the last URL received and is also passed to the
     * task as its argument.
     */
    private static String productUrl = "";
    ProgressDialog progressDialog;
    Bitmap productBitmap;
    ImageView productHeader;

    /**
     * Uses the activity's progressDialog, productBitmap and productHeader, so productHeader must
     * be found before execute is called.
     */
    private class ProductImageLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ProductDetailsActivity.this);
            progressDialog.setMessage("Loading Image ....");
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // The content of the URL is cast straight to InputStream. Any failure, such as a
                // bad cast or a network error, is printed, and productBitmap keeps its previous
                // value, which is null on the first load.
                InputStream stream = (InputStream) new URL(args[0]).getContent();
                productBitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return productBitmap;
        }

        /**
         * The dialog is dismissed on both paths. A null image means the download or the decoding
         * failed.
         */
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                productHeader.setImageBitmap(image);
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                Toast.makeText(ProductDetailsActivity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupToolbar(){
        Toolbar detailsToolbar = findToolbar();
        // Blank title; the back arrow simply finishes this screen.
        detailsToolbar.setTitle("");
        detailsToolbar.setNavigationIcon(R.drawable.arrow_left_large);
        detailsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        setupToolbar();

        Intent productIntent = getIntent();
        productUrl = productIntent.getStringExtra("ProductURL");
        Log.wtf("ProductURL", productUrl);
        // Must be looked up before the task starts, because onPostExecute writes to it.
        productHeader = (ImageView) findViewById(R.id.product_header);
        new ProductImageLoadTask().execute(productUrl);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_details, menu);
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
}
