/*
 * Shows the images of one gallery category in a three-column grid. The category id and name come
 * from the CatId and CatName intent extras, and the id is put into galleryUrl in onCreate. Every
 * onResume starts LoadGalleryTask, which fetches the JSON on a worker thread. Back on the main
 * thread it turns the Gallery array into GalleryItem objects by way of the imageUrls and
 * imageNames lists, then binds them to a GalleryAdapter. Tapping a cell opens DetailActivity at
 * that position, and a swipe-to-refresh restarts the activity with its own intent.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jaltenex.raintree.adapter.GalleryAdapter;
import com.jaltenex.raintree.model.GalleryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RT_gallery extends AppCompatActivity {
    private ProgressBar progressBar;

    ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
    GalleryAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Keeps its initial value unless the intent carries CatId; set once in onCreate.
     */
    private String galleryUrl = "";
    private String imageBaseUrl = "http://app-backend.example/";
    private String categoryName = "";

    /**
     * Staging lists filled from the JSON and emptied after they are copied into galleryItems.
     */
    public ArrayList<String> imageNames = new ArrayList<String>();
    public ArrayList<String> imageUrls = new ArrayList<String>();

    JSONArray galleryArray = null;


    TextView galleryTitle;
    SwipeRefreshLayout swipeContainer;

    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The id becomes the icat query parameter; CatName is read alongside it for the title.
        if (intent.hasExtra("CatId")) {

            this.categoryName = intent.getStringExtra("CatName");
            this.galleryUrl = imageBaseUrl + "gallery_script.php?icat=" + intent.getStringExtra("CatId");

        }
        setContentView(R.layout.rt_gallery);
        galleryTitle=(TextView)this.findViewById(R.id.galtitle);

        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Places the refresh spinner between 0 and 200 pixels from the top.
        swipeContainer.setProgressViewOffset(false, 0, 200);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing recreates the activity from the same intent, so onCreate runs again
                // with the same extras and onResume reloads the gallery.
                Intent intent = getIntent();
                finish();
                startActivity(intent);

            }
        });



    }


    @Override
    protected void onResume() {

        // Loads on every resume, not just once, so returning from DetailActivity fetches the list
        // again.
        new LoadGalleryTask().execute();


        super.onResume();
    }
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    private class LoadGalleryTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {

            // Fetch errors are logged and json stays null; onPostExecute then fails on the null
            // and shows the error dialog.
            JsonFetcher jParser = new JsonFetcher();
            JSONObject json=null;
            try {
               json = jParser.fetchJson(galleryUrl);
            }
            catch(Exception e)
            {
                Log.wtf("devlogger",e.toString());
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {


            try {

                // Each entry must carry imageid, imagename and imageURL, otherwise getString
                // throws and the whole load is reported as failed.
                galleryArray = json.getJSONArray("Gallery");


                for(int i =0;i<galleryArray.length();i++) {
                    JSONObject c = galleryArray.getJSONObject(i);
                    String id = c.getString("imageid");
                    String name = c.getString("imagename");
                    String url = c.getString("imageURL");

                    Log.wtf("devlog1",url);

                    // imageURL is relative to imageBaseUrl, which is prepended here.
                    imageUrls.add(imageBaseUrl + url);
                    imageNames.add(name);


                }

                // Shows the category name with the entry count, so a category holding 12 images
                // reads as its name followed by (12).
                galleryTitle.setText(categoryName +" (" + galleryArray.length() + ")");
                // Clearing before the rebuild keeps repeated resumes from duplicating items; the
                // staging lists are cleared right after for the same reason.
                galleryItems.clear();
                for(int j=0; j < imageUrls.size(); j++)
                {
                    GalleryItem item = new GalleryItem();
                    item.setName(imageNames.get(j));
                    item.setUrl(imageUrls.get(j));

                    galleryItems.add(item);
                }
                imageUrls.clear();
                imageNames.clear();

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                recyclerView = (RecyclerView) findViewById(R.id.list);

                // Three columns per row.
                recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
                recyclerView.setHasFixedSize(true);


                 adapter = new GalleryAdapter(getBaseContext(), galleryItems);

                recyclerView.setAdapter(adapter);

                recyclerView.addOnItemTouchListener(new ItemClickDetector(getBaseContext(), new ItemClickDetector.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent i = new Intent(RT_gallery.this, DetailActivity.class);
                        // The whole list goes to DetailActivity along with the tapped index, so it
                        // can page through all the images.
                        i.putParcelableArrayListExtra("data", galleryItems);
                        i.putExtra("pos", position);
                        startActivity(i);

                    }
                }));

            } catch (Exception e) {
                // The exception text is appended to the message; OK closes the activity.
                new AlertDialog.Builder(RT_gallery.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle("Info")
                        .setMessage("Something Went Wrong" + e.toString())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })

                        .create().show();
            }
            // Runs after both the success and the error path.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
