/*
 * Shows the main category menu from values kept in default SharedPreferences, category names under
 * CAT_MAIN and matching array names under CAT_ARRAYNAME, each saved as key_size plus key_0, key_1
 * and so on. populateList pairs them by index into MainCategoryItem rows, and a tap opens
 * RT_servicemenu with the row's Cat and CatArray extras. The list is built in onCreate and again
 * on each onResume; clearing categories first keeps rows from doubling.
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
import com.jaltenex.raintree.adapter.MainMenuAdapter;
import com.jaltenex.raintree.model.MainCategoryItem;

import java.util.ArrayList;

public class RT_mainmenu extends AppCompatActivity {
    private ProgressBar progressBar;

    ArrayList<MainCategoryItem> categories = new ArrayList<MainCategoryItem>();
    MainMenuAdapter adapter;

    private static String categoryUrl = "";

    ArrayList<String> arrayNames = new ArrayList<String>();
    ArrayList<String> categoryNames = new ArrayList<String>();

    /**
     * A missing size gives an empty list, a missing entry adds null, and clearing first makes each
     * call replace rather than append.
     */
    public void loadCategoryNames(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        categoryNames.clear();
        int size = prefs.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) {
            categoryNames.add(prefs.getString(key + "_" + i, null));
        }
    }
    /**
     * Reads the array names in the same key_size and key_i layout, so CAT_ARRAYNAME_0 pairs with
     * CAT_MAIN_0.
     */
    public void loadArrayNames(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        arrayNames.clear();
        int size = prefs.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) {
            arrayNames.add(prefs.getString(key + "_" + i, null));
        }
    }
    public void populateList()
    {
        progressBar.setVisibility(View.VISIBLE);
        categories.clear();

        loadCategoryNames(this, "CAT_MAIN");
        loadArrayNames(this, "CAT_ARRAYNAME");

        // Names drive the loop, so the stored array names must number at least as many, or get(j)
        // throws.
        for(int j=0;j < categoryNames.size(); j++)
        {
            categories.add(new MainCategoryItem(categoryNames.get(j),arrayNames.get(j)));

            adapter = new MainMenuAdapter(this, R.layout.gallery_list_item, categories);

            ListView simpleList = (ListView) findViewById(R.id.image_listview);
            simpleList.setAdapter(adapter);

            simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getBaseContext(), RT_servicemenu.class);

                    // Cat carries the row's category name and CatArray its paired array name for
                    // the service menu.
                    intent.putExtra("Cat", categories.get(position).getCategoryName());
                    intent.putExtra("CatArray", categories.get(position).getArrayName());
                    startActivity(intent);
                }
            });
        }

        progressBar.setVisibility(View.GONE);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_mainmenu);
        categoryUrl = "http://app-backend.example/category_script.php";
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        Log.wtf("devlog1",categoryUrl);
        // Building here and again in onResume means the first showing runs populateList twice.
        populateList();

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
