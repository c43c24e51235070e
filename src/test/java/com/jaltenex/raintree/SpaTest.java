/*
 * Exercises the spa app end to end against the backend: the hub that saves menu categories to
 * preferences, registration, logging in by mobile number with a one-time code typed in or taken
 * from an SMS, booking, feedback, points, gallery, deals, notifications and contact. Tests mostly
 * reach a screen through open, which starts the hub and follows one of its buttons. They check
 * results in the dialogs and toasts shown, or in the request strings the backend logged per
 * script. Logged-in state is just the id, name and cellno preferences that logIn writes, and the
 * backend's logs span the whole run.
 */
package com.jaltenex.raintree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpaTest extends AppTest {
    /**
     * TIME is the dialog text for a time outside the booking window; the other constant is the
     * mobile number that logIn and otp act as.
     */
    static final String SARA = "03001234567", TIME = "Please Select Time between 10:00 am and 07:00 pm";

    @Test
    public void mainScreenSavesCategoriesAndOpensEachScreen() {
        RT_mainscreen m = start(RT_mainscreen.class);
        // With no name saved yet, the welcome line is hidden.
        assertEquals(View.GONE, m.findViewById(R.id.txtwelcome).getVisibility());
        // Saving happens in the background; the gallery-name count turning positive is taken as
        // the point where every asserted key has been written.
        await(() -> prefs().getInt("GAL_CN_size", 0) > 0);
        assertEquals(asList("Hair", "Skin", "Nails"), saved("CAT_MAIN"));
        assertEquals(asList("CAT_HAIR", "CAT_SKIN", "CAT_NAILS"), saved("CAT_ARRAYNAME"));
        // Sub-category lists are saved under their main category's array name, here CAT_SKIN.
        assertEquals(asList("Facial", "Cleansing"), saved("CAT_SKIN"));
        assertEquals(asList("1", "2"), saved("GAL_CI"));
        assertEquals(asList("Bridal", "Party"), saved("GAL_CN"));
        // buttons and screens are parallel arrays: clicking buttons[i] must start screens[i], and
        // next keeps the last intent, the about screen's, for the check below.
        int[] buttons = {R.id.btn_menu, R.id.btn_gallery, R.id.btn_deals, R.id.btn_book, R.id.btn_feedback,
                R.id.btn_points, R.id.btn_notifications, R.id.btn_contact, R.id.btn_about};
        Class<?>[] screens = {RT_mainmenu.class, RT_gallerymenu.class, RT_deals.class, RT_bookappointment.class,
                RT_feedback.class, RT_Points.class, RT_Notifications.class, RT_Contactus.class, RT_Aboutus.class};
        Intent next = null;
        for (int i = 0; i < buttons.length; i++) {
            click(m, buttons[i]);
            assertEquals(screens[i].getName(), (next = awaitStarted(m)).getComponent().getClassName());
        }
        ViewGroup about = (ViewGroup) start(next).findViewById(android.R.id.content);
        // The about text is the first child of the layout's root view.
        TextView aboutText = (TextView) ((ViewGroup) about.getChildAt(0)).getChildAt(0);
        assertTrue(aboutText.getText().toString().startsWith("Raintree Spa offers"));
    }

    @Test
    public void registerChecksFieldsThenRegistersANumberOnce() {
        RT_Login l = start(RT_Login.class);
        click(l, R.id.button1);
        RT_Register r = start(awaitStarted(l));
        // Each submit reports the first field still missing, in the order name, email, mobile,
        // date of birth.
        assertEquals("Please Enter Name", submit(r));
        type(r, R.id.nameET, "Nadia");
        assertEquals("Please Enter Email", submit(r));
        type(r, R.id.emailET, "nadia@mail");
        // An address of this shape is refused, while the padded, mixed-case one below passes.
        assertEquals("Please Enter Valid Email", submit(r));
        type(r, R.id.emailET, " Nadia@Example.com ");
        assertEquals("Please Enter Mobile Number", submit(r));
        type(r, R.id.mobileET, "03007770016");
        assertEquals("Please Enter Date of Birth", submit(r));
        fillRegistration(r);
        awaitToast("Successfully Registered !");
        assertEquals(RT_Login.class.getName(), awaitStarted(r).getComponent().getClassName());
        // The request carries the email trimmed and lowercased, and the birth date joined from the
        // three fields as day-month-year.
        assertEquals("email=nadia@example.com&mobile=03007770016&name=Nadia&dob=5-6-1995", last("signup_script.php"));
        // Submitting the same mobile number again gets the already-registered toast instead of a
        // second success.
        type(r, R.id.nameET, "Nadia");
        type(r, R.id.emailET, "nadia@example.com");
        fillRegistration(r);
        awaitToast("This number is already registered, please log in.");
    }

    @Test
    public void dobDayAndMonthFieldsRefuseOutOfRangeNumbers() {
        RT_Register r = start(RT_Register.class);
        EditText day = r.findViewById(R.id.DOBET1), month = r.findViewById(R.id.DOBET2);
        // append goes through the field's input checks as typing does, so a refused digit leaves
        // the text unchanged: 3 then 2 would make 32 and is refused, while 3 then 1 makes 31 and
        // is kept.
        day.append("3");
        day.append("2");
        assertEquals("3", day.getText().toString());
        day.append("1");
        assertEquals("31", day.getText().toString());
        // A lone 0 is refused, 1 is kept, 13 is refused and 12 is accepted, so 0 and 13 are out
        // and 12 is in.
        month.append("0");
        month.append("1");
        month.append("3");
        assertEquals("1", month.getText().toString());
        month.append("2");
        assertEquals("12", month.getText().toString());
    }

    @Test
    public void logInByMobileOpensCodeScreen() {
        RT_Login l = start(RT_Login.class);
        type(l, R.id.mobileET, "03009999999");
        click(l, R.id.button);
        awaitToast("Mobile number not found. Please register your number first and then try again");
        // otp starts its own login screen for the known number, so this title check does not
        // depend on l.
        assertEquals("Verify " + SARA, text(otp(), R.id.title));
        // Port 1 is expected to refuse connections, so the next login request fails; the finally
        // block restores the backend's port for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            type(l, R.id.mobileET, SARA);
            click(l, R.id.button);
            awaitToast("Something Went Wrong.");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }

    @Test
    public void rightCodeSavesUserAndWelcomes() {
        RT_Otp o = otp();
        type(o, R.id.mobileET, "99999");
        click(o, R.id.button);
        // A wrong code gets a toast and leaves the code screen open.
        awaitToast("Incorrect Code ! Please try again");
        // codeFor gives the code the backend holds for the number, which exists because otp waited
        // for the sendsms request.
        type(o, R.id.mobileET, backend.codeFor(SARA));
        click(o, R.id.button);
        Intent next = awaitStarted(o);
        // A correct code stores the user's id, name and number in default preferences before the
        // next screen starts.
        assertEquals(asList("2", "Sara", SARA), asList(prefs().getString("id", ""), prefs().getString("name", ""), prefs().getString("cellno", "")));
        assertEquals("Welcome Sara", text(start(next), R.id.txtwelcome));
    }

    @Test
    public void smsWithCodeFillsAndVerifiesIt() {
        RT_Otp o = otp();
        String code = backend.codeFor(SARA);
        // The receiver is called directly with the standard pdus and format extras rather than
        // through a broadcast; the code reaches the open code screen and is verified without a
        // button press.
        new SmsReceiver().onReceive(app(), new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(code)}).putExtra("format", "3gpp"));
        assertEquals(RT_mainscreen.class.getName(), awaitStarted(o).getComponent().getClassName());
        assertEquals("cellno=" + SARA + "&code=" + code, last("verifyotp.php"));
        assertEquals(SARA, prefs().getString("cellno", ""));
    }

    @Test
    public void bookAServiceFromTheMenu() {
        logIn();
        RT_mainmenu menu = open(R.id.btn_menu);
        assertEquals(asList("Hair", "Skin", "Nails"), rows(menu, R.id.image_listview));
        // item clicks a row and returns the intent it started, which start then opens.
        RT_servicemenu s = start(item(menu, R.id.image_listview, 0));
        assertEquals("Hair", text(s, R.id.txttitle));
        assertEquals(asList("Haircut", "Hair Coloring"), rows(s, R.id.service_listview));
        RT_bookappointment b = start(item(s, R.id.service_listview, 1));
        assertEquals("Hair Coloring", text(b, R.id.btn_service));
        // Submitting with no time shows the time message, and so do 9:59 and 20:00, which fall
        // outside the window; 11:30 passes and the date check is reached.
        assertEquals(TIME, submit(b));
        pick(b, R.id.btn_select_time, 9, 59);
        assertEquals(TIME, submit(b));
        pick(b, R.id.btn_select_time, 20, 0);
        assertEquals(TIME, submit(b));
        pick(b, R.id.btn_select_time, 11, 30);
        assertEquals("Please Select Date", submit(b));
        // The picker month is zero-based, so month 5 is sent as 6 in appointdate.
        pick(b, R.id.btn_select_date, 2030, 5, 1);
        type(b, R.id.editText5, "Evening");
        click(b, R.id.button);
        awaitMessage("Our representative will contact you shortly.");
        // appointtime is the hour and minute as picked, and userid is the id preference set by
        // logIn.
        assertEquals("appointdate=1-6-2030&service=Hair Coloring&comments=Evening&userid=2&appointtime=11:30&branch=Ittehad",
                last("appointmentcapture_script.php"));
        // An id the backend does not know makes the booking fail, and the button must be enabled
        // again afterwards so the booking can be resent.
        pref("id", "99");
        RT_bookappointment unknown = start(RT_bookappointment.class);
        pick(unknown, R.id.btn_select_time, 11, 30);
        pick(unknown, R.id.btn_select_date, 2030, 5, 1);
        click(unknown, R.id.button);
        awaitMessage("Something Went Wrong.");
        assertTrue("can be sent again", unknown.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void loggedOutUserIsSentToLogIn() {
        // With no id preference saved, each of these screens finishes itself and starts the login
        // screen.
        for (int button : new int[]{R.id.btn_book, R.id.btn_feedback, R.id.btn_points}) {
            Activity a = open(button);
            assertTrue(a.isFinishing());
            assertEquals(RT_Login.class.getName(), awaitStarted(a).getComponent().getClassName());
        }
    }

    @Test
    public void galleryOpensThePagerOnTheTappedImage() {
        RT_gallerymenu g = open(R.id.btn_gallery);
        assertEquals(asList("Bridal", "Party"), rows(g, R.id.image_listview));
        // Built through a controller instead of start so the test can pause and resume it later.
        ActivityController<RT_gallery> shown = Robolectric.buildActivity(RT_gallery.class, item(g, R.id.image_listview, 0)).setup();
        RT_gallery gallery = shown.get();
        // Once the images load, the title shows the image count in brackets.
        await(() -> "Bridal (3)".equals(text(gallery, R.id.galtitle)));
        // Tapping cell 1 opens the pager on the second image, and moving the pager to index 2
        // changes the title to match.
        DetailActivity d = start(tap(gallery, 1));
        assertEquals("Bridal Look 2", d.getTitle().toString());
        ((ViewPager) d.findViewById(R.id.container)).setCurrentItem(2);
        assertEquals("Bridal Look 3", d.getTitle().toString());
        RecyclerView grid = gallery.findViewById(R.id.list);
        Object loaded = grid.getAdapter();
        // Pausing and resuming makes the gallery load again and install a new adapter, which the
        // wait detects by identity.
        shown.pause().resume();
        await(() -> grid.getAdapter() != loaded);
        // tap consumes one started intent; the null check then shows that the reload left no
        // second listener starting another screen.
        tap(gallery, 0);
        assertNull("one tap, one screen", shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void dealsOpenThePager() {
        Intent pager = tap(open(R.id.btn_deals), 1);
        assertEquals("Free Pedicure with Haircut", start(pager).getTitle().toString());
    }

    @Test
    public void feedbackChecksFieldsThenSends() {
        logIn();
        RT_feedback f = open(R.id.btn_feedback);
        // Checks run in the order date, service, server name; the comment field fills both comment
        // and suggestions in the request.
        assertEquals("Please Select Date", submit(f));
        pick(f, R.id.btn_select_date, 2030, 5, 1);
        assertEquals("Please Select Service", submit(f));
        type(f, R.id.txtservice, "Facial");
        assertEquals("Please Enter Server Name", submit(f));
        type(f, R.id.txtserver, "Amna");
        type(f, R.id.editText5, "Nice");
        ((RatingBar) f.findViewById(R.id.ratingBar2)).setRating(4);
        click(f, R.id.button);
        awaitMessage("Thank you ! we have received your valuable feedback.");
        assertEquals("date=1-6-2030&servicename=Facial&comment=Nice&servername=Amna&suggestions=Nice&enviroment=4.0&service=0.0"
                + "&server=0.0&drinks=0.0&userid=2", last("feedbackdata_script.php"));
    }

    @Test
    public void pointsAndHistoryOfTheLoggedInNumber() {
        logIn();
        // A booking is sent straight to the backend, skipping the booking screen, so the history
        // ends with a known row.
        new JsonFetcher().fetchJson("http://api.spa.example/appointmentcapture_script.php?appointdate=2-6-2030&service=Facial"
                + "&userid=2&appointtime=12:0&branch=Ittehad");
        // The backend log also holds earlier tests' requests for userid 2, so the expected counts
        // come from the log rather than from this test alone.
        int bookings = forSara("appointmentcapture_script.php"), feedback = forSara("feedbackdata_script.php");
        RT_Points p = open(R.id.btn_points);
        List<String> history = rows(p, R.id.image_listview);
        // Every booking and feedback of the user is one history row; the last row is the booking
        // just sent, with the minute unpadded as it was sent.
        assertEquals(bookings + feedback, history.size());
        assertEquals("Booked Facial on 2-6-2030 at 12:0 (Ittehad)", history.get(history.size() - 1));
        await(() -> text(p, R.id.txtpoints).startsWith("You have"));
        // Points are 20 plus 10 per booking plus 5 per feedback; for example, 2 bookings and 1
        // feedback give 20 + 20 + 5 = 45.
        assertEquals("You have " + (20 + 10 * bookings + 5 * feedback) + " Points.", text(p, R.id.txtpoints));
    }

    @Test
    public void notificationsListed() {
        assertEquals(asList("Weekend offer: 20% off all facials.", "New branch opening soon, book your appointment now."),
                rows(open(R.id.btn_notifications), R.id.image_listview));
    }

    @Test
    public void contactShowsMarkerAndDialsBothNumbers() {
        RT_Contactus c = open(R.id.btn_contact);
        GoogleMap map = ((MapFragment) c.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The marker is added after loading, so the test waits until exactly one exists.
        await(() -> map.getMarkers().size() == 1);
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals("Willow Bay", marker.getTitle());
        // The coordinates are doubles, so they are compared with a 1e-9 tolerance.
        assertEquals(24.8015108, marker.getPosition().latitude, 1e-9);
        assertEquals(67.0736729, marker.getPosition().longitude, 1e-9);
        // Both buttons open the dialer with ACTION_DIAL rather than placing a call, each with its
        // own tel URI.
        int[] buttons = {R.id.imageView3, R.id.imageView4};
        String[] numbers = {"tel:02100000001", "tel:03000000002"};
        for (int i = 0; i < 2; i++) {
            click(c, buttons[i]);
            Intent dial = awaitStarted(c);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(numbers[i], dial.getDataString());
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static List<String> saved(String key) {
        List<String> out = new ArrayList<>();
        // Lists are stored as key_size plus one string per index from key_0 up; a missing size
        // reads as 0 and gives an empty list.
        for (int i = 0; i < prefs().getInt(key + "_size", 0); i++) {
            out.add(prefs().getString(key + "_" + i, null));
        }
        return out;
    }

    /**
     * Writes the three preferences that make a user logged in; no backend call is made.
     */
    static void logIn() {
        pref("id", "2");
        pref("name", "Sara");
        pref("cellno", SARA);
    }

    /** The spa hub, once its categories are saved, then the screen behind one of its buttons. */
    static <T extends Activity> T open(int button) {
        RT_mainscreen m = start(RT_mainscreen.class);
        // Waiting on the saved gallery count makes sure the hub's background save has finished
        // before the test leaves it.
        await(() -> prefs().getInt("GAL_CN_size", 0) > 0);
        click(m, button);
        return start(awaitStarted(m));
    }

    static RT_Otp otp() {
        // The sendsms log size is read first, so the wait below sees this login's request rather
        // than one from an earlier test before the code screen is returned.
        int sent = backend.log("sendsms.php").size();
        RT_Login l = start(RT_Login.class);
        type(l, R.id.mobileET, SARA);
        click(l, R.id.button);
        RT_Otp o = start(awaitStarted(l));
        await(() -> backend.log("sendsms.php").size() > sent);
        return o;
    }

    static String last(String script) {
        // Throws IndexOutOfBoundsException if nothing was logged for the script.
        List<String> log = backend.log(script);
        return log.get(log.size() - 1);
    }

    static int forSara(String script) {
        // The pattern requires userid=2 at the end or before an &, so userid=20 or userid=21 are
        // not counted.
        return (int) backend.log(script).stream().filter(q -> q.matches(".*userid=2(&.*)?")).count();
    }

    static void fillRegistration(RT_Register r) {
        // Fills mobile and the three birth-date fields as day, month, year and submits; the caller
        // must already have set name and email.
        type(r, R.id.mobileET, "03007770016");
        type(r, R.id.DOBET1, "5");
        type(r, R.id.DOBET2, "6");
        type(r, R.id.DOBET3, "1995");
        click(r, R.id.button);
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown in this test; otherwise the message is turned
        // into a String.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static void awaitMessage(String text) {
        await(() -> text.equals(message()));
    }

    static String submit(Activity a) {
        // Reads the dialog right after the click without waiting, so it suits only checks that
        // show their dialog during the click; with no new dialog it returns the previous one or
        // null.
        click(a, R.id.button);
        return message();
    }

    /** Opens the app's date or time dialog and sets it as the user would. */
    static void pick(Activity a, int id, int... v) {
        click(a, id);
        // The button opens the picker, which becomes the latest dialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Date values are year, zero-based month and day; time values are hour and minute.
        if (d instanceof DatePickerDialog) {
            ((DatePickerDialog) d).updateDate(v[0], v[1], v[2]);
        } else {
            ((TimePickerDialog) d).updateTime(v[0], v[1]);
        }
        ((DialogInterface.OnClickListener) d).onClick(d, DialogInterface.BUTTON_POSITIVE);
    }

    static List<String> rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        await(() -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view must itself be a TextView; views are built with a null convertView, so
            // no recycled view is reused.
            out.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return out;
    }

    static Intent item(Activity a, int id, int position) {
        ((ListView) a.findViewById(id)).performItemClick(null, position, position);
        return awaitStarted(a);
    }

    /** A single tap on the grid's cell at position, once the grid is loaded and laid out. */
    static Intent tap(Activity a, int position) {
        RecyclerView grid = a.findViewById(R.id.list);
        await(() -> grid.getAdapter() != null);
        // Measuring and laying out at 1080 by 1920 pixels makes the cells exist at real positions
        // before one is hit.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // getChildAt counts laid-out children, which match adapter positions only while the grid
        // is scrolled to the top.
        View cell = grid.getChildAt(position);
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the cell's centre, 50 ms apart, form one tap for the grid's touch
        // handling.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return awaitStarted(a);
    }

    /** An SMS-DELIVER PDU from 1234 holding text in the GSM 7-bit alphabet (digits are ASCII there). */
    static byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header's last byte is the user-data length, which for 7-bit text is the character
        // count.
        out.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length()}, 0, 16);
        // acc collects bits low-first and bits counts how many are waiting. Each character adds 7
        // and every full byte is written out, so five characters make 35 bits: one byte after the
        // second character, one after each later one, and 3 bits left for the final write, five
        // bytes in all.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                out.write(acc & 0xFF);
            }
        }
        // Fewer than 8 bits remain, and acc holds nothing above them after the shifts, so they go
        // out as one last padded byte.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }
}
