// Stand-in for the beacon scanner (a device): only checks for a Bluetooth adapter.
package com.jaltenex.raintree.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

public class BeaconManager {
    public BeaconManager(Context context) {
    }

    public void initialize() {
        Log.i("BeaconManager", BluetoothAdapter.getDefaultAdapter() != null
                ? "Bluetooth adapter present" : "No Bluetooth adapter");
    }
}
