// Stand-in for the Google Maps SDK's MapFragment: holds one GoogleMap and shows its state as text.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private TextView text;

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Instead of drawing a map, this shows the marker count and titles, circle count and camera as
     * text, rebuilt on every change the map reports.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(getActivity());
        map.onChange = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };
        show();
        return text;
    }

    @Override
    public void onDestroyView() {
        map.onChange = null;
        text = null;
        super.onDestroyView();
    }

    private void show() {
        StringBuilder titles = new StringBuilder();
        for (MarkerOptions m : map.getMarkers()) {
            titles.append(titles.length() > 0 ? ", " : "").append(m.getTitle());
        }
        CameraPosition c = map.getCameraPosition();
        text.setText("Map: " + map.getMarkers().size() + " markers (" + titles + "), "
                + map.getCircles().size() + " circles, camera " + c.target.latitude + ","
                + c.target.longitude + " zoom " + c.zoom);
    }
}
