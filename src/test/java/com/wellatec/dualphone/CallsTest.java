/*
 * Drives the app's call handling under Robolectric by sending phone-state broadcasts and then
 * checking what they started: the IncomingScreen service and its overlay window, OutgoingActivity,
 * FullAdsActivity and CallReportActivity. The helpers share the application from
 * RuntimeEnvironment and the paused main looper. phone() broadcasts a state and idles the looper,
 * later() moves the looper's clock forward for delayed work, and open() and incoming() take the
 * next started activity or service and build it from that intent. Each test seeds contacts,
 * private contacts, block entries, themes or call-log rows before the broadcast that should see
 * them. CallReceiver's static callByApp and lastCallLogCursor are set or checked between steps.
 */
package com.wellatec.dualphone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.wellatec.dualphone.database.BlockNumberDBAdapter;
import com.wellatec.dualphone.database.CThemeDBAdapter;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.BlockNumber;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.CallingTheme;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.ContactTheme;
import com.wellatec.dualphone.screen.CThemeDetailActivity;
import com.wellatec.dualphone.screen.CallReportActivity;
import com.wellatec.dualphone.screen.FullAdsActivity;
import com.wellatec.dualphone.screen.OutgoingActivity;
import com.wellatec.dualphone.service.IncomingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import host.DeviceProvider;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone-state broadcasts through the manifest's CallReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Two caller numbers; each test gives them its own phone-book entries, private contacts, block
     * entries or call-log rows.
     */
    static final String ANNA = "5550101", BOB = "5550102";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void phone(String state, String number) {
        // Carries both the new call state and the caller's number, the two extras a phone-state
        // broadcast holds.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // The broadcast is queued on the paused main looper, so without this idle nothing the
        // receiver starts would be visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long ms) {
        // Runs every task due within ms of looper time; for example, later(500) lets work that was
        // posted with a 500 ms delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Calling themes on, overlays allowed, theme 3 (GIF) and theme 4 (PNG) downloaded. */
    static DeviceProvider themes() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "Anna Smith", ANNA, null);
        // CALLINGTHEME at 1 in the "settings" preferences turns calling themes on; the last step
        // of incomingFlagsThemesAndButtons writes -1 to switch them off.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("CALLINGTHEME", 1).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // The theme directory must exist before FileOutputStream can create files in it.
        new File(CThemeDetailActivity.PATH_DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(CThemeDetailActivity.PATH_DIR + "/c.gif")) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        }
        try (FileOutputStream out = new FileOutputStream(CThemeDetailActivity.PATH_DIR + "/g.png")) {
            // A blank 4 by 7 PNG serves as theme 4's image.
            Bitmap.createBitmap(4, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CThemeDBAdapter db = new CThemeDBAdapter(app());
        // Theme 3 is only used as a contact's own theme, while theme 4 becomes the global theme on
        // the next line.
        db.addTheme(new CallingTheme(3, "Gif", "c.gif", "c.gif"));
        db.addTheme(new CallingTheme(4, "Png", "g.png", "g.png"));
        new SettingsDBAdapter(app()).setCallingTheme(4);
        return device;
    }

    static IncomingScreen incoming() {
        // Robolectric records started services without running them, so the test checks the class
        // and then creates the service and delivers its start intent itself.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(IncomingScreen.class.getName(), started.getComponent().getClassName());
        // Uses flags 0 and start id 1.
        return Robolectric.buildService(IncomingScreen.class, started).create().startCommand(0, 1).get();
    }

    static List<View> overlays() {
        // Views added through the window manager; an empty list means the popup has been removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> screen) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the intent that
        // launched it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static View report() {
        // The latest dialog's view tree, reached through its rl_top view.
        return ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rl_top).getRootView();
    }

    static int rows(String number) {
        // Counts call-log rows with exactly this number, which shows whether a call's row was kept
        // or removed.
        try (Cursor c = app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number=?", new String[]{number}, null)) {
            return c.getCount();
        }
    }

    /** The method where the host stops the action (the innermost cause's top frame). */
    static String stopsIn(Runnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            // The failure may be wrapped in other exceptions, so the loop walks down to the
            // innermost cause before reading its top frame.
            while (t.getCause() != null) {
                t = t.getCause();
            }
            // Gives "method: exception", so the tests can check that the text starts with
            // "rejectCall".
            return t.getStackTrace()[0].getMethodName() + ": " + t;
        }
        // Reached only if the action threw nothing.
        throw new AssertionError("the call was ended");
    }

    @Test
    public void incomingCallShowsOverlayWithContactsOwnTheme() throws Exception {
        // Anna is both a phone contact and a private contact named "bob private", and she has her
        // own theme 3 while the global theme is 4.
        themes();
        new PrivateContactDBAdapter(app()).addContact(new Contact("bob private", ANNA, ""));
        new SettingsDBAdapter(app()).addContactTheme(new ContactTheme(0, "Anna Smith", ANNA, "", 3));

        phone(EXTRA_STATE_RINGING, ANNA);
        IncomingScreen screen = incoming();

        View popup = overlays().get(0);
        // The private name is shown instead of the phone-book name.
        assertEquals("bob private", text(popup, R.id.tv_name));
        assertEquals(ANNA, text(popup, R.id.tv_number));
        // The avatar is the first letter of "bob private", uppercased to "B".
        assertEquals("B", text(popup, R.id.tv_avt));
        // Robolectric's bitmap description names the decoded file, so a name ending in c.gif shows
        // that the contact's theme 3 won over global theme 4.
        assertTrue(shadowOf(((BitmapDrawable) ((ImageView) popup.findViewById(R.id.img_bg)).getDrawable()).getBitmap())
                .getDescription().endsWith("c.gif"));
        // Closing removes the overlay and the service stops itself.
        popup.findViewById(R.id.btn_close_call).performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(screen).isStoppedBySelf());
    }

    @Test
    public void blockedNumberIsRejectedWithoutIncomingScreen() throws Exception {
        themes();
        // The last argument marks BOB as actively blocked; in incomingFlagsThemesAndButtons,
        // ANNA's entry with false rings normally.
        new BlockNumberDBAdapter(app()).addBlockNumber(new BlockNumber(0, "Spam", BOB, true));

        // rejectCall reaches the hidden ITelephony, which this host does not have.
        assertTrue(stopsIn(() -> phone(EXTRA_STATE_RINGING, BOB)).startsWith("rejectCall"));
        // No incoming screen is started for the rejected call.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void outgoingCallFromDialerShowsOutgoingScreen() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "Anna Smith", ANNA, null);
        MainActivity main = Host.startApp();
        View dial = main.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) dial.findViewById(R.id.edt_number)).setText(ANNA);
        dial.findViewById(R.id.btn_call).performClick();
        // Dialing only starts the tel: intent; the outgoing screen waits for the phone-state
        // broadcast below.
        assertEquals("tel:" + ANNA, shadowOf(app()).getNextStartedActivity().getDataString());

        phone(EXTRA_STATE_OFFHOOK, ANNA);
        final OutgoingActivity call = open(OutgoingActivity.class);
        // The name is filled in after the activity opens, so the test waits for it.
        Host.waitFor(() -> text(call.getWindow().getDecorView(), R.id.tv_name).equals("Anna Smith"));
        assertEquals(ANNA, text(call.getWindow().getDecorView(), R.id.tv_number));
        ImageView bg = (ImageView) call.findViewById(R.id.img_bg);
        // With no theme chosen, the default outgoing background is used.
        assertEquals(R.drawable.bg_outgoing_iphone, shadowOf(bg.getDrawable()).getCreatedFromResId());

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.btn_mute).performClick();
        // Muting also puts the audio mode into MODE_IN_CALL.
        assertTrue(audio.isMicrophoneMute());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        call.findViewById(R.id.btn_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        // A second click on mute turns the microphone back on.
        call.findViewById(R.id.btn_mute).performClick();
        assertFalse(audio.isMicrophoneMute());

        call.findViewById(R.id.btn_contact).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The add-contact dialog opens with the call's number already filled in.
        assertEquals(ANNA, ((EditText) add.findViewById(R.id.edt_number)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_name)).setText("Anna");
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("Added!", ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", new PrivateContactDBAdapter(app()).getContactByNumber(ANNA).getName());

        phone(EXTRA_STATE_IDLE, ANNA);
        assertTrue(call.isFinishing());
        // When the call returns to idle, the screen finishes and callByApp goes back to 0.
        assertEquals(0, CallReceiver.callByApp);
    }

    @Test
    public void endedCallShowsAdThenReportAndHidesPrivateNumber() throws Exception {
        DeviceProvider device = Host.device();
        // ANNA is a private contact, so her call-log row is removed later while BOB's stays.
        new PrivateContactDBAdapter(app()).addContact(new Contact("Ann Private", ANNA, ""));
        Host.addCall(device, BOB, CallLog.Calls.INCOMING_TYPE, 10);
        // Keeps the two rows' times apart, so ANNA's outgoing call is the later one.
        Thread.sleep(5);
        Host.addCall(device, ANNA, CallLog.Calls.OUTGOING_TYPE, 75);

        phone(EXTRA_STATE_IDLE, ANNA);
        // The ad screen opens only after the half-second delay.
        later(500);
        FullAdsActivity ad = open(FullAdsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the ad screen finish itself, and the report is started next.
        assertTrue(ad.isFinishing());
        CallReportActivity report = open(CallReportActivity.class);
        View dialog = report();
        assertEquals("Call Ended", text(dialog, R.id.tv_title));
        assertEquals("Ann Private", text(dialog, R.id.tv_name));
        assertEquals(ANNA, text(dialog, R.id.tv_number));
        // The 75 seconds of the call show as 1 minute 15 seconds, "01:15".
        assertEquals("Durations: 01:15", text(dialog, R.id.tv_durations));

        // After a further 1500 ms, the private number's row is gone and BOB's remains.
        later(1500);
        assertEquals(0, rows(ANNA));
        assertEquals(1, rows(BOB));
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void adClickedThenClosedOpensOneReport() throws Exception {
        Host.addCall(Host.device(), BOB, CallLog.Calls.INCOMING_TYPE, 10);
        phone(EXTRA_STATE_IDLE, BOB);
        later(500);
        // Host.adListener gives the ad screen's AdListener so the test can fire its callbacks by
        // hand.
        AdListener ad = Host.adListener(FullAdsActivity.class, open(FullAdsActivity.class));
        ad.onAdClicked();
        ad.onAdClosed();
        shadowOf(Looper.getMainLooper()).idle();
        open(CallReportActivity.class);
        // Clicking and then closing the ad starts only one report.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void incomingFlagsThemesAndButtons() throws Exception {
        DeviceProvider device = themes();
        shadowOf(app()).grantPermissions(android.Manifest.permission.ANSWER_PHONE_CALLS);
        // A listed number whose flag is off rings normally; a phone contact without a theme of
        // its own gets the global theme (a PNG, through Glide).
        new BlockNumberDBAdapter(app()).addBlockNumber(new BlockNumber(0, "Anna", ANNA, false));
        phone(EXTRA_STATE_RINGING, ANNA);
        IncomingScreen screen = incoming();
        final ImageView bg = (ImageView) overlays().get(0).findViewById(R.id.img_bg);
        assertEquals("Anna Smith", text(overlays().get(0), R.id.tv_name));
        assertEquals("A", text(overlays().get(0), R.id.tv_avt));
        // Glide loads the image asynchronously, so the test waits until the drawable's bitmap has
        // the expected width.
        Host.waitFor(() -> ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 216);

        // Decline ends the call through ITelephony: the host stops it there, the popup stays.
        View decline = overlays().get(0).findViewById(R.id.btn_decline_call);
        assertTrue(stopsIn(decline::performClick).startsWith("rejectCall"));
        assertEquals(1, overlays().size());
        // The call's end stops the service.
        phone(EXTRA_STATE_IDLE, ANNA);
        // Here the service is stopped from outside, not through stopSelf.
        assertEquals(IncomingScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Answer removes the popup half a second later.
        overlays().get(0).findViewById(R.id.btn_answer_call).performClick();
        // The popup stays at first and is removed only after later(500).
        assertEquals(1, overlays().size());
        later(500);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(screen).isStoppedBySelf());

        // A caller not in the phone book, with no global theme: the popup closes at once.
        new SettingsDBAdapter(app()).setCallingTheme(-1);
        phone(EXTRA_STATE_RINGING, BOB);
        screen = incoming();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(screen).isStoppedBySelf());
        // A phone-book caller whose number has a plus and spaces is found: the popup stays.
        Host.addContact(device, "Carl Young", "+1 555 0103", null);
        phone(EXTRA_STATE_RINGING, "+1 555 0103");
        incoming();
        assertEquals("Carl Young", text(overlays().get(0), R.id.tv_name));
        // A restart of the killed service brings no intent: it stops.
        screen = Robolectric.buildService(IncomingScreen.class).create().get();
        screen.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(screen).isStoppedBySelf());

        // Calling themes switched off: no screen of the app's own.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("CALLINGTHEME", -1).commit();
        phone(EXTRA_STATE_RINGING, ANNA);
        // With themes switched off, the ringing call starts no IncomingScreen.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void outgoingNamesGifThemeAndButtons() throws Exception {
        Host.device();
        new PrivateContactDBAdapter(app()).addContact(new Contact("Ann Private", ANNA, ""));
        // Calls the app did not place get no screen.
        CallReceiver.callByApp = 0;
        phone(EXTRA_STATE_OFFHOOK, ANNA);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // MainActivity.idTheme picks theme 13, which puts a GIF in gif_bg and a transparent image
        // in img_bg.
        MainActivity.idTheme = 13;
        CallReceiver.callByApp = 1;
        phone(EXTRA_STATE_OFFHOOK, ANNA);
        final OutgoingActivity call = open(OutgoingActivity.class);
        Host.waitFor(() -> text(call.getWindow().getDecorView(), R.id.tv_name).equals("Ann Private"));
        ImageView gif = (ImageView) call.findViewById(R.id.gif_bg);
        assertEquals(R.drawable.bg_theme_13_gif, shadowOf(gif.getDrawable()).getCreatedFromResId());
        ImageView still = (ImageView) call.findViewById(R.id.img_bg);
        assertEquals(R.drawable.bg_transparent, shadowOf(still.getDrawable()).getCreatedFromResId());
        // End call goes through ITelephony, which the host does not have.
        View end = call.findViewById(R.id.btn_end_call);
        assertTrue(stopsIn(end::performClick).startsWith("rejectCall"));
        // The close button (no id) follows the two backgrounds.
        ((ViewGroup) call.findViewById(R.id.rl_bg)).getChildAt(2).performClick();
        assertTrue(call.isFinishing());

        // Neither contact: the number is the name.
        phone(EXTRA_STATE_OFFHOOK, BOB);
        final OutgoingActivity other = open(OutgoingActivity.class);
        Host.waitFor(() -> text(other.getWindow().getDecorView(), R.id.tv_name).equals(BOB));
    }

    @Test
    public void missedCallReportCallsBackAndMessages() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "Bob Jones", BOB, null);
        // A missed call with duration 0 gives the "Missed call" report, with its duration line
        // hidden.
        Host.addCall(device, BOB, CallLog.Calls.MISSED_TYPE, 0);

        phone(EXTRA_STATE_IDLE, BOB);
        later(500);
        CallReportActivity report = open(CallReportActivity.class);
        View dialog = report();
        assertEquals("Missed call", text(dialog, R.id.tv_title));
        assertEquals("Bob Jones", text(dialog, R.id.tv_name));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_durations).getVisibility());
        dialog.findViewById(R.id.btn_call).performClick();
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, back.getAction());
        assertEquals("tel:" + BOB, back.getDataString());
        // Calling back from the report sets callByApp to 1, so the next off-hook state opens the
        // outgoing screen.
        assertEquals(1, CallReceiver.callByApp);
        assertTrue(report.isFinishing());
        // Not a private number: its call-log row is kept.
        later(1500);
        assertEquals(1, rows(BOB));

        // A second idle broadcast opens a new report for the SMS check.
        phone(EXTRA_STATE_IDLE, BOB);
        later(500);
        open(CallReportActivity.class);
        report().findViewById(R.id.btn_messenger).performClick();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        // The SMS intent uses the mms-sms type and passes the number in the "address" extra.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(BOB, sms.getStringExtra("address"));

        // A report with no call found in the log has no number to call back.
        CallReceiver.lastCallLogCursor = null;
        report = Robolectric.buildActivity(CallReportActivity.class).setup().get();
        report().findViewById(R.id.btn_call).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(report.isFinishing());
    }
}
