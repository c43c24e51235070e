/*
 * Shows a contact screen with two call buttons and a map. onCreate inflates the layout, asks the
 * map fragment for its map asynchronously and sets each of two images to open the dialer with a
 * fixed number. The map is configured later in onMapReady, which places a custom marker at the
 * location field and positions the camera over it.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.analytics.GoogleAnalytics;

public class RT_Contactus extends FragmentActivity implements OnMapReadyCallback {
    ImageView dialButton1;
    ImageView dialButton2;
    /**
     * This single point is both the marker position and the camera target, so changing it moves
     * both together.
     */
    LatLng location = new LatLng(24.8015108, 67.0736729);

    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.rt_contactus);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        this.dialButton1 = (ImageView) findViewById(R.id.imageView3);
        this.dialButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer with the number, and the user still places
                // the call. No call permission is needed for this.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:02100000001"));
                RT_Contactus.this.startActivity(intent);
            }
        });
        this.dialButton2 = (ImageView) findViewById(R.id.imageView4);
        this.dialButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:03000000002"));
                RT_Contactus.this.startActivity(intent);
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        // Reports this screen to Analytics each time it becomes visible, before the framework's
        // own start handling runs.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        MarkerOptions marker = new MarkerOptions();
        marker.position(this.location);
        marker.title("Willow Bay");
        marker.snippet("Willow Bay");
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.rtmarker));
        googleMap.addMarker(marker);

        // Starts a 2000 ms zoom-to-10 animation with no completion callback. The moveCamera call
        // below is issued straight after it.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f), 2000, null);

        CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
        cameraPosition.target(this.location);
        cameraPosition.zoom(12.0f);
        cameraPosition.bearing(90.0f);
        cameraPosition.tilt(30.0f);
        // Sets the final view in one step. It is centred on location at zoom 12, with bearing 90
        // so east points up, and tilted 30 degrees.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
    }
}
