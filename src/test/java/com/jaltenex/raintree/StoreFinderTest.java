/*
 * Exercises the store-finder app against the backend: email, guest and third-party sign-in,
 * sign-up, the home screen's city and categories, store and product lists, the coupon, deal,
 * promotion and detail screens, search, settings, the navigation drawer, a background service and
 * an endless list. Location comes from AppTest's locate and gpsOff and from the location_mode and
 * ZIP_ preferences. Several checks read what the backend logged per script, such as capture
 * events. Lists are read and clicked through list, rows and tap, which wait for the list's adapter
 * and build each row view fresh.
 */
package com.jaltenex.raintree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreFinderTest extends AppTest {
    @Before
    public void nameDevice() {
        // Gives the device a fixed ANDROID_ID before each test, so any code reading it sees the
        // same value.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device 1");
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String started(Activity a) {
        return awaitStarted(a).getComponent().getClassName();
    }

    static ListView list(Activity a, int id) {
        // The view may not exist yet and its adapter is set after loading, so the wait covers both
        // before the list is returned.
        await(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    /** The texts of view `text` in each row of the list. */
    static List<String> rows(Activity a, int id, int text) {
        ListView l = list(a, id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Row views are built with a null convertView and must contain a TextView with the
            // given id.
            out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(text)).getText().toString());
        }
        return out;
    }

    static void tap(Activity a, int id, int row) {
        ListView l = list(a, id);
        // The real row view is passed so a click handler that reads views inside the row finds
        // them; the row index also serves as the id.
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
    }

    static boolean logged(String script, String part) {
        // True if any logged request for the script contains the fragment, so entries from earlier
        // tests also count.
        return backend.log(script).stream().anyMatch(s -> s.contains(part));
    }

    static List<String> storeNames(String mode, String mile) {
        // A fresh StoreActivity is started after mode and mile are written.
        pref("mode", mode);
        pref("mile", mile);
        return rows(start(StoreActivity.class), R.id.store_listview, R.id.store_name);
    }

    /** A product screen of Pearl Street Pizza's list, opened as StoreActivity opens the list. */
    static Activity product(int row) {
        ProductActivity p = start(new Intent(app(), ProductActivity.class).putExtra("StoreId", "1")
                .putExtra("StoreName", "Pearl Street Pizza").putExtra("StorePhone", "303-555-0101"));
        // Rows 0 to 2 open the coupon, deal and promotion screens, and row 3 opens product
        // details.
        tap(p, R.id.store_listview, row);
        return start(awaitStarted(p));
    }

    static void openDrawer(Activity a, int checked) {
        // unanimated: Robolectric draws no frames to drive the slide
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer list's checked row must be the caller's own entry, 0 for home and 2 for
        // search.
        assertEquals(checked, ((ListView) a.findViewById(R.id.nav_list)).getCheckedItemPosition());
    }

    static String message(Dialog d) {
        CharSequence m = shadowOf((AlertDialog) d).getMessage();
        // A dialog without a message gives an empty string, which the settings test uses to skip
        // it.
        return m == null ? "" : m.toString();
    }

    @Test
    public void signInByEmailOpensHome() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_signin_btn);
        // Empty fields are refused without a request, so that toast is there at once; the
        // wrong-password toast needs a backend answer and is awaited.
        assertEquals("Please enter username and password !", ShadowToast.getTextOfLatestToast());
        type(main, R.id.login_email_edittext, "demo@example.com");
        type(main, R.id.login_password_edittext, "wrong");
        click(main, R.id.main_signin_btn);
        awaitToast("Incorrect username and password !");
        type(main, R.id.login_email_edittext, "demo@example.com");
        type(main, R.id.login_password_edittext, "demo123");
        click(main, R.id.main_signin_btn);
        assertEquals(HomeActivity.class.getName(), started(main));
    }

    @Test
    public void guestOpensHome() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.sign_in_guest);
        assertEquals(HomeActivity.class.getName(), started(main));
    }

    @Test
    public void facebookLoginOpensHome() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnfb);
        // The third-party login is started for a result; handing back RESULT_OK with no data is
        // enough to reach home.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), started(main));
    }

    @Test
    public void signUpRegistersOnce() {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.login_email_edittext, "new@example.com");
        type(main, R.id.login_password_edittext, "secret");
        click(main, R.id.main_signup_btn);
        SignUpActivity s = start(awaitStarted(main));
        // The typed email and password are carried into the sign-up screen.
        assertEquals("new@example.com", text(s, R.id.signup_email_edittext));
        assertEquals("secret", text(s, R.id.signup_password_edittext));
        type(s, R.id.signup_password_edittext1, "other");
        click(s, R.id.signup);
        // Mismatched passwords are caught locally and toasted at once; matching ones are
        // registered, and registering the same email again is refused.
        assertEquals("Please enter same password in both password fields.", ShadowToast.getTextOfLatestToast());
        type(s, R.id.signup_password_edittext1, "secret");
        click(s, R.id.signup);
        awaitToast("Successfully Registered !");
        type(s, R.id.signup_email_edittext, "new@example.com");
        type(s, R.id.signup_password_edittext, "secret");
        type(s, R.id.signup_password_edittext1, "secret");
        click(s, R.id.signup);
        awaitToast("Already Registered !");
    }

    @Test
    public void homeShowsCityAndCategoriesAndOpensSearch() {
        HomeActivity home = start(HomeActivity.class);
        // The city comes from CityGeocoder and shows once the background lookup ends; the flag
        // then confirms the lookup ran off the main thread.
        await(() -> "Boulder".equals(text(home, R.id.home_neighborhood)));
        assertFalse("the city is looked up off the main thread", CityGeocoder.onMainThread);
        SlidingTabLayout tabs = home.findViewById(R.id.sliding_tabs);
        // The first tab's title view is the first child of the strip inside the tab layout.
        TextView tab = (TextView) ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals("Store Categories", tab.getText().toString());
        assertTrue(tab.isSelected());
        assertEquals(asList("Restaurants", "Grocery", "Clothing", "Electronics", "Pharmacy"),
                rows(home, R.id.category_list, android.R.id.text1));
        // The search action is fed a stand-alone menu item; besides opening search, it logs a
        // click event whose fields include the screen and the city.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), started(home));
        await(() -> logged("capturedata_script.php", "click&name=Search&activity_category=Home Activity&location=Boulder"));
    }

    @Test
    public void categoryListsNearStoresWhoseProductsOpenTheirScreens() {
        HomeActivity home = start(HomeActivity.class);
        tap(home, R.id.category_list, 0);
        Intent i = awaitStarted(home);
        // The tapped category travels as the category extra.
        assertEquals("Restaurants", i.getStringExtra("category"));
        StoreActivity stores = start(i);
        assertEquals(asList("Pearl Street Pizza", "Flatirons Grill"), rows(stores, R.id.store_listview, R.id.store_name));
        List<String> markers = new ArrayList<>();
        for (MarkerOptions m : ((MapFragment) stores.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers()) {
            markers.add(m.getTitle());
        }
        // Map markers are added in the same order as the list rows.
        assertEquals(asList("Pearl Street Pizza", "Flatirons Grill"), markers);
        tap(stores, R.id.store_listview, 0);
        ProductActivity p = start(awaitStarted(stores));
        assertEquals(asList("Large Pepperoni Pizza", "Lunch Combo", "Family Night", "House Chili Oil"),
                rows(p, R.id.store_listview, R.id.product_name));
        // Rows of want line up with screens by index and columns with ids; each price carries a
        // leading space and the discounted one a label.
        String[][] want = {
                {"Coupon By Pearl Street Pizza", "Large Pepperoni Pizza", " $18.00", "Discounted Price : $12.00", "Save 6 dollars on any large pizza"},
                {"Deals By Pearl Street Pizza", "Lunch Combo", " $12.00", "Discounted Price : $9.00", "Slice, salad and drink at lunch time"},
                {"Promotion By Pearl Street Pizza", "Family Night", " $40.00", "Discounted Price : $30.00", "Two pizzas and wings every Tuesday"}};
        Class<?>[] screens = {CouponActivity.class, DealActivity.class, PromotionActivity.class};
        int[] ids = {R.id.storename, R.id.productName, R.id.orgprice, R.id.descprice, R.id.productDetail};
        for (int k = 0; k < 3; k++) {
            tap(p, R.id.store_listview, k);
            Intent in = awaitStarted(p);
            assertEquals(screens[k].getName(), in.getComponent().getClassName());
            Activity screen = start(in);
            for (int f = 0; f < ids.length; f++) {
                assertEquals(want[k][f], text(screen, ids[f]));
            }
        }
    }

    @Test
    public void productScreensShowMoreShareAndDial() {
        String[] names = {"Large Pepperoni Pizza", "Lunch Combo", "Family Night"};
        String[] kinds = {"Coupon", "Deal", "Promotion"};
        for (int k = 0; k < 3; k++) {
            Activity d = product(k);
            click(d, R.id.btnmore);
            // More reopens the product list for the same store, using the store extras that
            // product passed in.
            Intent more = shadowOf(d).getNextStartedActivity();
            assertEquals(ProductActivity.class.getName(), more.getComponent().getClassName());
            assertEquals("1", more.getStringExtra("StoreId"));
            assertEquals("Pearl Street Pizza", more.getStringExtra("StoreName"));
            click(d, R.id.btnshare);
            Intent chooser = shadowOf(d).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Share wraps a send intent in a chooser; the inner intent carries the product name
            // and a file that must exist and be non-empty.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(names[k], share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
            assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
            click(d, R.id.storephone);
            Intent dial = shadowOf(d).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:303-555-0101", dial.getDataString());
            // Each dial logs a call event naming the screen kind, the phone and the city.
            String call = "call&activity_category=" + kinds[k] + " Activity&name=303-555-0101&location=Boulder";
            await(() -> logged("capturedata_script.php", call));
        }
        // An empty city gives an address without a locality, and dialling must still work.
        locate(40.0176, -105.2797, "");
        Activity promotion = product(2);
        click(promotion, R.id.storephone);
        assertEquals(Intent.ACTION_DIAL, shadowOf(promotion).getNextStartedActivity().getAction());
        // The smallest-width qualifier makes later screens treat the device as a tablet, where
        // dialling is refused with a toast and no intent.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        for (int k = 0; k < 3; k++) {
            // Resetting toasts keeps one from an earlier loop pass from satisfying the check.
            ShadowToast.reset();
            Activity d = product(k);
            click(d, R.id.storephone);
            assertEquals("This feature is not available in tablet.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(d).getNextStartedActivity());
        }
    }

    @Test
    public void searchFindsCouponsNearby() {
        // A null city makes the geocoder return no address, and search must still work from the
        // GPS fix.
        locate(40.0176, -105.2797, null);
        SearchActivity s = start(SearchActivity.class);
        type(s, R.id.editText, "pizza");
        click(s, R.id.btnsearch);
        assertEquals(asList("Large Pepperoni Pizza", "Family Night"), rows(s, R.id.store_listview, R.id.product_name));
        tap(s, R.id.store_listview, 1);
        Intent promo = awaitStarted(s);
        assertEquals(PromotionActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("Family Night", promo.getStringExtra("ProductName"));
        type(s, R.id.editText, "omelette");
        click(s, R.id.btnsearch);
        // A term with no match shows the empty-result dialog.
        assertEquals("No Promotions, Deals and coupons found", message(awaitDialog()));
        // In ZIP mode the request uses the ZIP_lat and ZIP_lng preferences in place of the GPS
        // fix, with distance 3.
        pref("location_mode", "ZIP");
        pref("ZIP_lat", "39.7392");
        pref("ZIP_lng", "-104.9903");
        type(s, R.id.editText, "wings");
        click(s, R.id.btnsearch);
        await(() -> logged("search_coupon.php", "search=wings&distance=3&lat=39.7392&lng=-104.9903"));
        pref("location_mode", "GPS");
        // With GPS off the click must send nothing: once GPS returns, the first entry logged after
        // before must be the pizza search.
        int before = backend.log("search_coupon.php").size();
        gpsOff();
        click(s, R.id.btnsearch);
        locate(40.0176, -105.2797, "");
        type(s, R.id.editText, "pizza");
        click(s, R.id.btnsearch);
        await(() -> backend.log("search_coupon.php").size() > before);
        assertTrue("no search without a location", backend.log("search_coupon.php").get(before).startsWith("search=pizza"));
    }

    @Test
    public void zipCityShownWithoutGeocoderOrLocation() {
        // ZIP mode shows ZIP_city on both screens even when the geocoder returns nothing and,
        // below, when GPS is off.
        pref("location_mode", "ZIP");
        pref("ZIP_city", "Denver");
        locate(40.0176, -105.2797, null);
        assertEquals("Denver", text(start(HomeActivity.class), R.id.home_neighborhood));
        assertEquals("Denver", text(start(SettingsActivity.class), R.id.txtlocation1));
        gpsOff();
        assertEquals("Denver", text(start(HomeActivity.class), R.id.home_neighborhood));
        assertEquals("Denver", text(start(SettingsActivity.class), R.id.txtlocation1));
    }

    @Test
    public void settingsKeepDistanceModeAndLocation() {
        SettingsActivity first = start(SettingsActivity.class);
        await(() -> "Boulder".equals(text(first, R.id.txtlocation1)));
        assertFalse("the city is looked up off the main thread", CityGeocoder.onMainThread);
        ((SeekBar) first.findViewById(R.id.seekBar)).setProgress(5);
        click(first, R.id.newestcheck);
        SettingsActivity s = start(SettingsActivity.class);
        assertEquals(5, ((SeekBar) s.findViewById(R.id.seekBar)).getProgress());
        assertTrue(((CheckBox) s.findViewById(R.id.newestcheck)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.closestcheck)).isChecked());
        // Each zip is entered in the location dialog and confirmed; per the list checked at the
        // end, only the second leads to a location-change message.
        for (String zip : new String[]{"00000", "80202"}) {
            click(s, R.id.locationlayout);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) d.findViewById(R.id.location)).setText(zip);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> logged("getlatlonbyzipcode.php", "zip=" + zip));
        }
        await(() -> "Denver".equals(text(s, R.id.txtlocation1)));
        assertEquals("Denver", text(start(HomeActivity.class), R.id.home_neighborhood));
        click(s, R.id.locationlayout);
        // The GPS icon in the dialog switches back to the device city at once, with no wait.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_gps).performClick();
        assertEquals("Boulder", text(s, R.id.txtlocation1));
        // Reset restores distance 3 and the closest order.
        click(s, R.id.txtreset);
        assertEquals(3, ((SeekBar) s.findViewById(R.id.seekBar)).getProgress());
        assertTrue(((CheckBox) s.findViewById(R.id.closestcheck)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.newestcheck)).isChecked());
        List<String> shown = new ArrayList<>();
        // Collects the messages of every dialog shown in this test, skipping those without one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!message(d).isEmpty()) {
                shown.add(message(d));
            }
        }
        assertEquals(asList("Your location has been changed to Denver", "Your location has been changed to Boulder",
                "Default settings loaded successfully !"), shown);
    }

    @Test
    public void otherProductTypeOpensDetailsWithTheImage() {
        Activity d = product(3);
        assertEquals(ProductDetailsActivity.class, d.getClass());
        ImageView image = d.findViewById(R.id.product_header);
        // The header image loads in the background, and its bitmap must be 96 pixels wide.
        await(() -> image.getDrawable() != null);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void drawerOpensScreensWithCallersItemChecked() {
        HomeActivity home = start(HomeActivity.class);
        openDrawer(home, 0);
        Class<?>[] screens = {HomeActivity.class, SettingsActivity.class, SearchActivity.class};
        for (int i = 0; i < 3; i++) {
            // Drawer rows 0 to 2 start home, settings and search, so home can start a fresh copy
            // of itself.
            tap(home, R.id.nav_list, i);
            assertEquals(screens[i].getName(), started(home));
        }
        // Search, opened directly, has its own entry 2 checked.
        openDrawer(start(SearchActivity.class), 2);
    }

    @Test
    public void taskServiceStoresBeaconMessages() {
        // Only create is run; the service's work then fills the PREFAPPSHOODIE preferences in the
        // background.
        Robolectric.buildService(TaskService.class).create();
        SharedPreferences p = app().getSharedPreferences("PREFAPPSHOODIE", 0);
        // Each store number gets an E and an L key, and the 2L key is waited for as the sign that
        // all four are written.
        await(() -> p.contains("2L"));
        assertEquals("Welcome to Pearl Street Pizza! Ask for today's coupon.", p.getString("1E", null));
        assertEquals("Thanks for visiting Pearl Street Pizza!", p.getString("1L", null));
        assertEquals("Welcome to Chip & Circuit, headphones are on deal today.", p.getString("2E", null));
        assertEquals("See you again at Chip & Circuit!", p.getString("2L", null));
    }

    @Test
    public void endlessListGrowsAndSurvivesRecreate() {
        ActivityController<EndlessAdapterDemo> c = Robolectric.buildActivity(EndlessAdapterDemo.class).setup();
        ListAdapter a = c.get().getListAdapter();
        // The adapter starts with 26 rows; asking for row 25 makes it load more until 51 rows
        // exist, with item 49 holding 49.
        assertEquals(26, a.getCount());
        a.getView(25, null, c.get().getListView());
        await(() -> a.getCount() == 51);
        assertEquals(49, a.getItem(49));
        // Recreating must hand the same adapter instance to the new activity, keeping the 51
        // loaded rows.
        c.recreate();
        assertSame(a, c.get().getListAdapter());
        assertEquals(51, c.get().getListView().getAdapter().getCount());
    }

    @Test
    public void storesKeepToTheDistanceInTheChosenOrder() {
        pref("category", "Restaurants");
        // closest and newest give opposite orders at 30 miles, and 3 miles drops the store that
        // comes last in closest order.
        assertEquals(asList("Pearl Street Pizza", "Flatirons Grill", "Union Station Diner"), storeNames("closest", "30"));
        assertEquals(asList("Union Station Diner", "Flatirons Grill", "Pearl Street Pizza"), storeNames("newest", "30"));
        assertEquals(asList("Flatirons Grill", "Pearl Street Pizza"), storeNames("newest", "3"));
    }

    @Test
    public void unreachableBackendShowsNoStoresAndFailedSignIn() {
        pref("category", "Restaurants");
        // Port 1 is expected to refuse the proxy connection, so the store list shows its empty
        // dialog and sign-in its failure toast; the finally block restores the backend's port.
        System.setProperty("http.proxyPort", "1");
        try {
            start(StoreActivity.class);
            assertEquals("No Stores found arround you", message(awaitDialog()));
            MainActivity main = start(MainActivity.class);
            type(main, R.id.login_email_edittext, "demo@example.com");
            type(main, R.id.login_password_edittext, "demo123");
            click(main, R.id.main_signin_btn);
            awaitToast("Something Went Wrong.");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }
}
