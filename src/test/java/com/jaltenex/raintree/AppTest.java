/*
 * Shared base for the Robolectric test classes. A one-time class setup starts a local backend and
 * sends http connections through it as a proxy, and a per-test setup puts the device's GPS fix and
 * geocoder city back to their defaults. The static helpers then drive activities the way the tests
 * need. start builds and sets up an activity from an intent, click and type act on views by id,
 * and await pumps the main looper while background work finishes, with awaitStarted and
 * awaitDialog built on it. Geocoder calls anywhere in the app are answered by the CityGeocoder
 * shadow from static state that locate sets.
 */
package com.jaltenex.raintree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app against the backend stand-in, reached through the JVM's proxy setting, on a device in Boulder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CityGeocoder.class)
public abstract class AppTest {
    /**
     * Static so one backend serves every test class run in the same JVM; the shown code starts it
     * once and never stops it.
     */
    static Backend backend;

    @BeforeClass
    public static void startBackend() {
        // The null check keeps this setup to one run per JVM, which also matters because
        // URLConnection.setContentHandlerFactory throws an Error if a factory is already set.
        if (backend == null) {
            backend = Backend.start(0);
            // Proxy settings are system properties read when a connection is made, so a test can
            // point http.proxyPort elsewhere and restore it afterwards; the port comes from
            // backend.port() rather than the value passed to start.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            // An empty list overrides any default bypass for local hosts, so no host skips the
            // proxy.
            System.setProperty("http.nonProxyHosts", "");
            // as on Android, URL.getContent() of an image is its stream
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        }
    }

    /**
     * Runs before each test so a location change or a latched main-thread flag left by an earlier
     * test never carries over.
     */
    @Before
    public void placeDevice() {
        locate(40.0176, -105.2797, "Boulder");
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void locate(double lat, double lng, String city) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider and setting its last known fix are separate shadow settings;
        // gpsOff later flips only the first, leaving the fix in place.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The city and the flag are static because the shadow answers for every Geocoder instance;
        // clearing onMainThread here lets each test check only its own lookups.
        CityGeocoder.city = city;
        CityGeocoder.onMainThread = false;
    }

    static void gpsOff() {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** Every Geocoder answers the device's city, an address without a locality when it is empty, none when it is null (ShadowGeocoder keeps an answer per instance only). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static String city;
        /**
         * Latches to true once any lookup runs on the main looper's thread, and stays true until
         * locate clears it.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            address.setLocality("".equals(city) ? null : city);
            // lat, lng and max are ignored, so every location gets the same answer.
            return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    static void pref(String key, String value) {
        // commit writes synchronously, so the value is in place before the next activity starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app(), type));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The cast is unchecked because the class comes from the intent's component name, and
            // an intent without a component fails here. setup() takes the activity through create,
            // start and resume and makes it visible, so its views and listeners exist on return.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception that every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the background loads run until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Ten-second deadline on the wall clock; with the 20 ms sleep below, that is roughly 500
        // polls before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything queued on the main looper, including results posted back by
            // background threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping gives background threads real time to progress, since idle only drains
                // what is already queued.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Intent awaitStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found; getNextStartedActivity
        // consumes each intent, so the value must be kept from the call that returned it.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static AlertDialog awaitDialog() {
        // Any alert dialog counts, so one already shown earlier in the same test satisfies the
        // wait at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, so the assertion catches a
        // view that is not wired up; a missing id fails earlier with a NullPointerException.
        assertTrue(view.performClick());
    }
}
