/*
 * Finds a last known location once, at construction, asking the GPS provider first and then the
 * network provider. Later calls read that fixed result. canGetLocation says whether either
 * provider is on, and the two getters give the coordinates, or 0 when no fix was found.
 * showSettingsAlert offers to open the system location settings. showCity turns the stored
 * coordinates, as they are at call time, into a city name in the background.
 */
package com.jaltenex.raintree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

public class GpsTracker {
    private final Context context;
    /**
     * True when at least one provider is enabled, even if neither had a last known fix.
     */
    private boolean enabled;
    private Location location;

    public GpsTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and location is filled only while still null, so a GPS fix wins over
        // a network fix. Network supplies the fix only when GPS is off or has none.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                enabled = true;
                try {
                    if (location == null) {
                        location = manager.getLastKnownLocation(provider);
                    }
                } catch (SecurityException e) {
                    Log.wtf("GpsTracker", e.toString());
                }
            }
        }
    }

    public boolean canGetLocation() {
        return enabled;
    }

    public double getLatitude() {
        // Returns 0 when no fix exists; canGetLocation does not tell a caller whether a fix
        // exists.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        // A dialog needs an Activity context to show its window, so any other context only logs.
        if (!(context instanceof Activity)) {
            Log.wtf("GpsTracker", "GPS is not enabled");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Shows the city of the location in view once the geocoder, which may go to the network, has answered it off the main thread. */
    public void showCity(final TextView view) {
        // at[0] is latitude and at[1] longitude, as passed to execute below. No geocoder service,
        // no network or an empty result list (where get(0) throws) all end in null. For null,
        // onPostExecute leaves the view unchanged.
        new AsyncTask<Double, String, String>() {
            @Override
            protected String doInBackground(Double... at) {
                try {
                    return new Geocoder(context, Locale.getDefault()).getFromLocation(at[0], at[1], 1).get(0).getLocality();
                } catch (Exception e) {
                    Log.wtf("GpsTracker", e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String city) {
                // onPostExecute runs on the main thread, so it may touch the view.
                if (city != null) {
                    view.setText(city);
                }
            }
        }.execute(getLatitude(), getLongitude());
    }
}
