/*
 * Lists the services of one category, read from the preference arrays RT_mainscreen stored. The
 * "Cat" extra gives the title. The "CatArray" extra gives the key prefix, and the list length
 * comes from key_size. Tapping a service opens RT_bookappointment with its name in the "Service"
 * extra.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class RT_servicemenu extends AppCompatActivity {
    /**
     * Filled once in onCreate; the click listener indexes it by row position because the adapter
     * shows this same list in order.
     */
    ArrayList<String> services = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_servicemenu);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txttitle)).setText(intent.getStringExtra("Cat"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = intent.getStringExtra("CatArray");
        // A missing size entry gives 0 and so an empty list; a missing "CatArray" extra makes the
        // key "null_size" by string concatenation.
        int size = prefs.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) {
            // An entry missing from storage is added as null.
            services.add(prefs.getString(key + "_" + i, null));
        }

        ListView list = (ListView) findViewById(R.id.service_listview);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.general_list_item, services));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent booking = new Intent(getBaseContext(), RT_bookappointment.class);
                booking.putExtra("Service", services.get(position));
                startActivity(booking);
            }
        });
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
}
