/*
 * Lists gallery categories stored in default SharedPreferences as two parallel indexed lists, ids
 * under GAL_CI and names under GAL_CN, and opens RT_gallery for the tapped one. populateList
 * rebuilds the list on every onResume from those stored values, so no network call happens here.
 * The tapped row's id and name travel as the CatId and CatName extras that RT_gallery reads.
 */
package com.jaltenex.raintree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jaltenex.raintree.adapter.CategoryListAdapter;
import com.jaltenex.raintree.model.CategoryItem;

import java.util.ArrayList;

public class RT_gallerymenu extends AppCompatActivity {
    private ProgressBar progressBar;

    ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
    CategoryListAdapter adapter;

    private static String categoryUrl = "";

    ArrayList<String> categoryIds = new ArrayList<String>();
    ArrayList<String> categoryNames = new ArrayList<String>();

    /**
     * Reads a list saved as key_size plus key_0, key_1 and so on: with key GAL_CI and size 2 it
     * reads GAL_CI_0 and GAL_CI_1. A missing size gives an empty list and a missing entry adds
     * null; the list is cleared first so reloads do not append.
     */
    public void loadCategoryIds(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        categoryIds.clear();
        int size = prefs.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) {
            categoryIds.add(prefs.getString(key + "_" + i, null));
        }
    }
    /**
     * Same stored layout as loadCategoryIds, read into categoryNames.
     */
    public void loadCategoryNames(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        categoryNames.clear();
        int size = prefs.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) {
            categoryNames.add(prefs.getString(key + "_" + i, null));
        }
    }
    public void populateList()
    {
        progressBar.setVisibility(View.VISIBLE);
        categories.clear();
        loadCategoryIds(this, "GAL_CI");
        loadCategoryNames(this, "GAL_CN");

        // Ids drive the loop and names are matched by index, so the stored names list must be at
        // least as long as the ids list or get(j) throws.
        for(int j=0;j < categoryIds.size(); j++)
        {
            categories.add(new CategoryItem(categoryIds.get(j), categoryNames.get(j)));
            adapter = new CategoryListAdapter(this, R.layout.gallery_list_item, categories);

            ListView simpleList = (ListView) findViewById(R.id.image_listview);
            simpleList.setAdapter(adapter);

            simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes categories, the list the adapter shows, so the extras match
                    // the tapped row.
                    Intent intent = new Intent(getBaseContext(), RT_gallery.class);

                    intent.putExtra("CatId", categories.get(position).getId());
                    intent.putExtra("CatName", categories.get(position).getName());
                    startActivity(intent);
                }
            });

        }

        progressBar.setVisibility(View.GONE);
    }
    /**
     * The list is not built here; onResume, which follows onCreate, does it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_gallerymenu);
        categoryUrl = "http://app-backend.example/category_script.php";
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        Log.wtf("devlog1",categoryUrl);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        populateList();




        super.onResume();
    }
    @Override
    protected void onStart() {
        // Reports the screen start to Google Analytics before the normal start sequence.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
}
