// Stand-in for the Google Maps SDK's GoogleMap: keeps the markers, circles, camera and settings it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, indoorEnabled, buildingsEnabled;
    Runnable onChange;

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    public void setMapType(int type) { mapType = type; changed(); }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public void setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; }
    public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * This returns the options object itself, where the real GoogleMap returns a new Marker;
     * addCircle likewise returns a Circle there.
     */
    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        changed();
        return options;
    }

    public CircleOptions addCircle(CircleOptions options) {
        circles.add(options);
        changed();
        return options;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        changed();
    }

    /**
     * The duration is ignored: the camera jumps at once and onFinish runs before this returns,
     * whereas the real map animates and calls back later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void clear() {
        markers.clear();
        circles.clear();
        changed();
    }

    public List<MarkerOptions> getMarkers() { return markers; }
    public List<CircleOptions> getCircles() { return circles; }
    public CameraPosition getCameraPosition() { return camera; }
    public int getMapType() { return mapType; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public boolean isIndoorEnabled() { return indoorEnabled; }
    public boolean isBuildingsEnabled() { return buildingsEnabled; }
}
