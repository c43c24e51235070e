/*
 * Fetches a beacon list from a web script and saves each beacon's entry and leaving messages into
 * a private SharedPreferences file, keyed by the beacon's minor value. The fetch is started from
 * the constructor, not from onHandleIntent, which only logs.
 */
package com.jaltenex.raintree;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltenex.raintree.beacon.BeaconManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskService extends IntentService {
    String beaconUrl = "";
    BeaconManager beaconManager;
    /**
     * Starts BeaconLoadTask as soon as the service object is constructed, after beaconUrl has been
     * set.
     */
    public TaskService() {
        super("TaskService");
        Log.i("TaskService", "Service running123");
        beaconUrl = "http://store-api.example/beacon_script.php";
        new BeaconLoadTask().execute();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("TaskService", "Service running");
    }
    /**
     * Background fetch of beaconUrl; onPostExecute runs on the main thread and initializes the
     * BeaconManager before writing the messages.
     */
    private class BeaconLoadTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            JsonFetcher jf = new JsonFetcher();
            try{
                json = jf.fetchJson(beaconUrl);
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
                // A null response or a missing "Beacons" key throws here, so nothing is written.
                JSONArray beaconsArray = json.getJSONArray("Beacons");
                beaconManager = new BeaconManager(getApplicationContext());
                SharedPreferences.Editor messagesEditor = getSharedPreferences("PREFAPPSHOODIE", MODE_PRIVATE).edit();
                beaconManager.initialize();
                for(int i = 0; i < beaconsArray.length(); i++){
                    JSONObject c = beaconsArray.getJSONObject(i);

                    String storeid = c.getString("storeid");
                    String uuid = c.getString("uuid");
                    String minor = c.getString("minor");
                    String major = c.getString("major");
                    String entry = c.getString("entry_message");
                    String leaving = c.getString("leaving_message");
                    // Keys are the minor value plus a suffix, so minor "17" stores its messages
                    // under "17E" and "17L"; a repeated minor overwrites the earlier pair.
                    messagesEditor.putString(minor + "E", entry );
                    messagesEditor.putString(minor + "L", leaving);
                    Log.wtf("AK121", minor);
                }
                // All edits are committed together after the loop, so an exception on any beacon
                // drops the whole batch.
                messagesEditor.commit();
            }
            catch (Exception e)
            {
                Log.wtf("uuid123",e.toString());
            }

        }
    }
};
