/*
 * Robolectric tests that drive the settings page of the app started by Host.startApp:
 * private-contact backup and restore, enabling and disabling a passcode through a dialog and
 * PasscodeActivity, applying dial themes through an activity result, and the intents that the
 * feedback, rate, share and calling-theme rows start. Most tests register the device provider
 * first, because the app reads contacts and the call log at start. Stored state is checked through
 * new SettingsDBAdapter and PrivateContactDBAdapter instances on the application context, so a
 * test reads what was persisted rather than what an activity holds.
 */
package com.wellatec.dualphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellatec.dualphone.adapter.DialThemeAdapter;
import com.wellatec.dualphone.adapter.PrivateContactAdapter;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.screen.CallingThemeActivity;
import com.wellatec.dualphone.screen.DialThemeActivity;
import com.wellatec.dualphone.screen.PasscodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsThemesTest {

    /**
     * Fragments are taken by index in the fragment manager's order; below, index 0 holds the
     * btn_edit button, index 1 the private-contact list and index 4 the settings rows.
     */
    private static Fragment page(MainActivity main, int i) {
        return main.getSupportFragmentManager().getFragments().get(i);
    }

    private static void tapRow(MainActivity main, int id) throws Exception {
        // Host.waitFor with a condition that is already true idles the main looper once and then
        // returns, so work the click posted runs before the test asserts on it.
        page(main, 4).getView().findViewById(id).performClick();
        Host.waitFor(() -> true);
    }

    /**
     * Moves the main looper's clock forward, which runs delayed posts as well as queued ones.
     */
    private static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SettingsDBAdapter settings() {
        return new SettingsDBAdapter(RuntimeEnvironment.getApplication());
    }

    private static PrivateContactDBAdapter privateDb() {
        return new PrivateContactDBAdapter(RuntimeEnvironment.getApplication());
    }

    /** Taps the pin pad's keys, then lets the pad's 200 ms reset run. */
    private static void typePin(Activity passcode, String pin) {
        // Each digit is found by scanning every row for a key whose text matches it, which depends
        // on the pad being rows of Buttons with digit labels; any other child view would fail the
        // Button cast.
        ViewGroup pad = passcode.findViewById(R.id.pin_lock_view);
        for (char c : pin.toCharArray()) {
            for (int r = 0; r < pad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) pad.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    Button key = (Button) row.getChildAt(k);
                    if (key.getText().toString().equals(String.valueOf(c))) key.performClick();
                }
            }
        }
        // Idling for 300 ms lets the pad's 200 ms reset run after the fourth digit, so the next
        // typePin starts from an empty pin.
        settle(300);
    }

    /** Taps the passcode row and the dialog's OK; returns the dialog's question. */
    private static String passcodeDialogOk(MainActivity main) throws Exception {
        tapRow(main, R.id.ll_passcode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question is read before OK is clicked, while the dialog and its text are still
        // there.
        String text = ((TextView) dialog.findViewById(R.id.tv_passcode)).getText().toString();
        dialog.findViewById(R.id.btn_ok).performClick();
        return text;
    }

    private static PasscodeActivity open(Intent intent) {
        // The passcode screen is built from the intent the app started, so its ACTION extra
        // reaches the activity.
        assertEquals(PasscodeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    private static List<String> privateNames(MainActivity main) {
        // Names come from the adapter's list rather than from rendered rows, so no measure or
        // layout pass is needed.
        RecyclerView rv = page(main, 1).getView().findViewById(R.id.rv_private_contact);
        List<String> names = new ArrayList<>();
        for (Contact c : ((PrivateContactAdapter) rv.getAdapter()).getList()) names.add(c.getName());
        return names;
    }

    @Test
    public void backupAndRestoreFromSettingRows() throws Exception {
        Host.device();
        privateDb().addContact(new Contact("Anna", "5550101", "anna@mail.example"));
        MainActivity main = Host.startApp();

        tapRow(main, R.id.ll_backup_contact);
        assertEquals("Backup Completed", ShadowToast.getTextOfLatestToast());

        // Bob is added after the backup and is gone after the restore, so a restore replaces the
        // list with the backup instead of merging the two.
        privateDb().addContact(new Contact("Bob", "5550102", null));
        tapRow(main, R.id.ll_restore_contact);
        assertEquals("Restore Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna"), privateNames(main));
    }

    @Test
    public void passcodeEnabledFromSettingsTakesTwoMatchingEntriesAndDisables() throws Exception {
        Host.device();
        MainActivity main = Host.startApp();

        assertEquals("Do you want to Enable Passcode?", passcodeDialogOk(main));
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals("CREATEPASS", create.getStringExtra("ACTION"));
        PasscodeActivity passcode = open(create);
        // The first entry only records the pin, and the stored passcode stays "-1"; only a second,
        // matching entry stores "1234" and finishes the screen.
        typePin(passcode, "1234");
        assertEquals("-1", settings().getPasscode());
        typePin(passcode, "1234");
        assertEquals("Passcode Set", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", settings().getPasscode());
        assertTrue(passcode.isFinishing());

        // Once a passcode is set, the same row asks to disable it, and OK clears it straight away
        // without opening a passcode screen.
        assertEquals("Do you want to Disable Passcode?", passcodeDialogOk(main));
        assertEquals("Passcode is Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", settings().getPasscode());
    }

    @Test
    public void startWithPasscodeAsksForItAndOnlyTheRightPinLetsIn() throws Exception {
        Host.device();
        // The passcode is stored before start, so the app has to ask for it on launch.
        settings().setPasscode("2468");
        MainActivity main = Host.startApp();
        ShadowActivity shadow = shadowOf(main);
        // The permission request is started first; wait for the passcode screen after it.
        Host.waitFor(() -> shadow.peekNextStartedActivity() != null && shadow.peekNextStartedActivity().hasExtra("ACTION"));
        Intent check = shadow.getNextStartedActivity();
        assertEquals("INPUTPASS", check.getStringExtra("ACTION"));
        PasscodeActivity passcode = open(check);

        typePin(passcode, "1357");
        assertEquals("Wrong Passcode!", ShadowToast.getTextOfLatestToast());
        // Back on the input screen leaves it open, so only the right pin closes it.
        passcode.onBackPressed();
        assertFalse(passcode.isFinishing());
        typePin(passcode, "2468");
        assertTrue(passcode.isFinishing());
    }

    @Test
    public void passcodeMismatchStartsOverAndBackCancels() throws Exception {
        // The screen is opened directly, with no MainActivity and no device provider.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class).putExtra("ACTION", "CREATEPASS");
        PasscodeActivity passcode = open(create);
        typePin(passcode, "1234");
        typePin(passcode, "4321");
        assertEquals("Passcode does not matched!", ShadowToast.getTextOfLatestToast());
        // On a mismatch nothing is stored.
        assertEquals("-1", settings().getPasscode());
        // After a mismatch the next entry is a new first entry, not a confirmation.
        typePin(passcode, "4321");
        assertEquals("-1", settings().getPasscode());
        typePin(passcode, "4321");
        assertEquals("4321", settings().getPasscode());

        // A fresh create screen is opened so that back is pressed before any entry.
        passcode = open(create);
        passcode.onBackPressed();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertTrue(passcode.isFinishing());
    }

    @Test
    public void dialThemeFromSettingsAndDialerAppliesAndRethemes() throws Exception {
        Host.device();
        MainActivity main = Host.startApp();
        page(main, 0).getView().findViewById(R.id.btn_edit).performClick();
        // The dialer's edit button starts the theme screen without asking for a result.
        assertEquals(DialThemeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapRow(main, R.id.ll_dial_theme);
        // The settings row starts the theme screen for a result, and receiveResult below needs
        // this same intent to match the pending request.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialThemeActivity.class.getName(), started.intent.getComponent().getClassName());
        DialThemeActivity dial = Robolectric.buildActivity(DialThemeActivity.class, started.intent).setup().get();
        RecyclerView rv = dial.findViewById(R.id.rv_dial_theme);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The second cell is theme 2.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_theme).performClick();
        dial.findViewById(R.id.btn_apply).performClick();
        // Result code 101 carrying a THEME extra is what MainActivity acts on; the next test sends
        // the same pair.
        assertEquals(101, shadowOf(dial).getResultCode());
        Intent data = shadowOf(dial).getResultIntent();
        assertEquals(2, data.getIntExtra("THEME", -1));

        // The settings fragment is kept so the wait can tell when the pages have been rebuilt for
        // the new theme.
        Fragment oldSetting = page(main, 4);
        shadowOf(main).receiveResult(started.intent, 101, data);
        Host.waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 5 && page(main, 4) != oldSetting);
        // The theme is checked in two places, the static MainActivity.idTheme and the stored
        // setting.
        assertEquals(2, MainActivity.idTheme);
        assertEquals(2, settings().getTheme());
        // Theme 2 is a dark theme: the setting title turns white.
        assertEquals(0xFFFFFFFF, ((TextView) page(main, 4).getView().findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void everyDialThemeBuildsAllFivePages() throws Exception {
        Host.device();
        MainActivity main = Host.startApp();
        // This theme screen is built without an intent only to read the adapter's theme list.
        DialThemeActivity dial = Robolectric.buildActivity(DialThemeActivity.class).setup().get();
        RecyclerView rv = dial.findViewById(R.id.rv_dial_theme);
        List<DialTheme> themes = ((DialThemeAdapter) rv.getAdapter()).getList();
        assertEquals(23, themes.size());
        for (DialTheme theme : themes) {
            Fragment old = page(main, 0);
            tapRow(main, R.id.ll_dial_theme);
            Intent started = shadowOf(main).getNextStartedActivity();
            shadowOf(main).receiveResult(started, 101, new Intent().putExtra("THEME", theme.getId()));
            // Each round waits until page 0 has been replaced, so the checks below see the pages
            // built for this theme.
            Host.waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 5 && page(main, 0) != old);
            assertEquals(theme.getId(), settings().getTheme());
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A null view would mean a page failed to build its layout under this theme.
                assertNotNull("theme " + theme.getId(), f.getView());
            }
        }
    }

    @Test
    public void feedbackRateShareAndCallingThemeRowsStartTheirIntents() throws Exception {
        Host.device();
        MainActivity main = Host.startApp();
        ShadowActivity shadow = shadowOf(main);

        tapRow(main, R.id.ll_feedback);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("[Feedback] " + main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tapRow(main, R.id.ll_rate);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.wellatec.dualphone", store.getDataString());

        tapRow(main, R.id.ll_share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.wellatec.dualphone"));

        tapRow(main, R.id.ll_calling_theme);
        Intent calling = shadow.getNextStartedActivity();
        assertEquals(CallingThemeActivity.class.getName(), calling.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(CallingThemeActivity.class, calling).setup().get().findViewById(R.id.sw_ctheme));

        while (shadow.getNextStartedActivity() != null) ;
        tapRow(main, R.id.ll_buy_pro);
        tapRow(main, R.id.ll_restore_purchase);
        assertNull(shadow.getNextStartedActivity());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so the toast shows that the feedback row catches that
        // failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(main, R.id.ll_feedback);
        assertEquals("No email app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupOfNothingKeepsTheOldBackupAndRestoreWithoutBackupFails() throws Exception {
        Host.device();
        MainActivity main = Host.startApp();
        // Restoring before any backup exists fails.
        tapRow(main, R.id.ll_restore_contact);
        assertEquals("Restore Failed", ShadowToast.getTextOfLatestToast());
        tapRow(main, R.id.ll_backup_contact);
        assertEquals("There's nothing to Backup", ShadowToast.getTextOfLatestToast());

        privateDb().addContact(new Contact("Anna", "5550101", null));
        tapRow(main, R.id.ll_backup_contact);
        privateDb().removeContact(privateDb().getListContact().get(0).getId());
        // Backing up an empty list is refused and keeps the earlier backup, so the restore below
        // brings Anna back.
        tapRow(main, R.id.ll_backup_contact);
        assertEquals("There's nothing to Backup", ShadowToast.getTextOfLatestToast());
        assertEquals(0, privateNames(main).size());
        tapRow(main, R.id.ll_restore_contact);
        assertEquals("Restore Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna"), privateNames(main));
    }
}
