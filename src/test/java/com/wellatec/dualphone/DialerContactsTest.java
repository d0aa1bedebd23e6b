/*
 * Exercises the four pages of MainActivity under Robolectric: the dialer at index 0, private
 * contacts at 1, phone contacts at 2 and the block list at 3. The helpers reach a page through the
 * support fragment manager by index and force RecyclerView layout so that row holders exist. After
 * clicks and typing they hand conditions to Host.waitFor, because the lists are filled
 * asynchronously. Each test seeds device contacts or the databases, starts the app, and drains the
 * activities started at launch. It then types and clicks, and checks lists, toasts, dialogs and
 * started intents.
 */
package com.wellatec.dualphone;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatec.dualphone.database.BlockNumberDBAdapter;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.screen.DialThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerContactsTest {
    /**
     * Set by start(); every page lookup and started() reads it.
     */
    private MainActivity main;

    private View page(int i) {
        // Pages are addressed by their index in the fragment manager's list.
        return main.getSupportFragmentManager().getFragments().get(i).getView();
    }

    private RecyclerView rv(int page, int id) {
        return (RecyclerView) page(page).findViewById(id);
    }

    private static int count(RecyclerView rv) {
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the list has
        // loaded.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Waits until the list shows n rows. */
    private static void rows(final RecyclerView rv, final int n) throws Exception {
        Host.waitFor(() -> count(rv) == n);
    }

    private static View row(RecyclerView rv, int pos) {
        // Holders exist only for laid-out rows, so when none is found the list is measured and
        // laid out at 1080 by 1920 and searched again.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            h = rv.findViewHolderForAdapterPosition(pos);
        }
        return h.itemView;
    }

    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // The condition is met at once, so this call only gives Host.waitFor's own processing a
        // turn after the click.
        Host.waitFor(() -> true);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void start() throws Exception {
        main = Host.startApp();
        while (started() != null) ;
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Each character is a hexadecimal key position. From the full run below, positions 0 to 8 type
     * "1" to "9", 9 types "*", 10 types "0" and 11 types "#". So "444" types "555", "08b" types
     * "19#", and a long press on position 10 types "+".
     */
    private void keys(String positions) throws Exception {
        RecyclerView kb = rv(0, R.id.rv_keyboard);
        for (char c : positions.toCharArray()) {
            // The click lands on the key row's rl_bg view.
            row(kb, Integer.parseInt("" + c, 16)).findViewById(R.id.rl_bg).performClick();
        }
        Host.waitFor(() -> true);
    }

    @Test
    public void dialerTypesSearchesAddsAndCalls() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "Anna", "5550101", null);
        new PrivateContactDBAdapter(RuntimeEnvironment.getApplication()).addContact(new Contact("Secret", "5559", ""));
        start();
        View dial = page(0);
        keys("444");
        assertEquals("555", text(dial, R.id.edt_number));
        RecyclerView found = rv(0, R.id.rv_contact);
        // "555" matches Secret's 5559 and Anna's 5550101, and the private contact is listed first.
        rows(found, 2);
        assertEquals("Secret", text(row(found, 0), R.id.tv_name));
        assertEquals("Anna", text(row(found, 1), R.id.tv_name));
        // Picking a result copies that contact's number into the input field.
        row(found, 1).performClick();
        assertEquals("5550101", text(dial, R.id.edt_number));
        row(rv(0, R.id.rv_keyboard), 10).findViewById(R.id.rl_bg).performLongClick();
        keys("b");
        assertEquals("5550101+#", text(dial, R.id.edt_number));
        click(dial, R.id.btn_backspace);
        assertEquals("5550101+", text(dial, R.id.edt_number));
        // A long press on backspace clears the whole input.
        dial.findViewById(R.id.btn_backspace).performLongClick();
        assertEquals("", text(dial, R.id.edt_number));
        keys("08b");
        // No contact matches "19#", so the add-contact button appears and the result list is
        // empty.
        Host.waitFor(() -> dial.findViewById(R.id.btn_add_contact_search).getVisibility() == View.VISIBLE);
        assertEquals(0, count(found));
        click(dial, R.id.btn_add_contact_search);
        // The new private contact joins Secret, giving two rows.
        assertEquals("19#", text(dialog(), R.id.edt_number));
        click(dialog(), R.id.btn_ok);
        rows(rv(1, R.id.rv_private_contact), 2);
        CallReceiver.callByApp = 0;
        click(dial, R.id.btn_call);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The "#" is encoded as %23 in the tel: URI.
        assertEquals("tel:19%23", call.getDataString());
        assertEquals(1, CallReceiver.callByApp);
        click(dial, R.id.btn_edit);
        // The edit button opens the dial theme picker.
        assertEquals(DialThemeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void dialerIgnoresEmptyInputAndThemes7_17_22_23_14HaveImageKeys() throws Exception {
        Host.device();
        start();
        // With an empty input, call, backspace and add start nothing and open no dialog.
        click(page(0), R.id.btn_call);
        click(page(0), R.id.btn_backspace);
        page(0).findViewById(R.id.btn_add_contact_search).performClick();
        assertNull(started());
        assertNull(ShadowDialog.getLatestDialog());
        for (int theme : new int[]{7, 17, 22, 23, 14}) {
            click(page(0), R.id.btn_edit);
            // Sends the picker's answer back with result code 101 and the theme in the "THEME"
            // extra.
            shadowOf(main).receiveResult(started(), 101, new Intent().putExtra("THEME", theme));
            // The page is rebuilt for the new theme, so the test waits until its keyboard has all
            // 12 keys.
            Host.waitFor(() -> page(0) != null && count(rv(0, R.id.rv_keyboard)) == 12);
            keys("0123456789ab");
            row(rv(0, R.id.rv_keyboard), 10).findViewById(R.id.rl_bg).performLongClick();
            assertEquals("123456789*0#+", text(page(0), R.id.edt_number));
            // Theme 14 uses the images of set 24.
            int set = theme == 14 ? 24 : theme;
            // Expected image numbers by key position. The "*" key uses image 10, the "0" key uses
            // image 0, and "#" uses image 12 in sets 7 and 17 but 11 in the others. So theme 22's
            // "#" key shows key11_theme_22.
            String[] img = ("1,2,3,4,5,6,7,8,9,10,0," + (set == 7 || set == 17 ? 12 : 11)).split(",");
            for (int i = 0; i < 12; i++) {
                View key = row(rv(0, R.id.rv_keyboard), i);
                assertEquals(main.getResources().getIdentifier("key" + img[i] + "_theme_" + set, "drawable", main.getPackageName()),
                        shadowOf(key.findViewById(R.id.img_icon).getBackground()).getCreatedFromResId());
                // Image keys show no text label.
                assertEquals("", text(key, R.id.edt_number));
            }
        }
    }

    @Test
    public void privateContactsAddSearchActAndDelete() throws Exception {
        Host.device();
        start();
        View priv = page(1);
        click(priv, R.id.btn_add);
        type(dialog(), R.id.edt_name, "\u00c9lodie Martin");
        type(dialog(), R.id.edt_number, "0123#");
        click(dialog(), R.id.btn_ok);
        assertEquals("Added!", ShadowToast.getTextOfLatestToast());
        RecyclerView list = rv(1, R.id.rv_private_contact);
        rows(list, 1);
        type(priv, R.id.edt_search, "xyz");
        rows(list, 0);
        // The query uses a plain E with a combining acute accent and capital letters, and the test
        // expects it to match the stored name.
        type(priv, R.id.edt_search, "E\u0301LODIE");
        rows(list, 1);
        View r = row(list, 0);
        click(r, R.id.btn_call);
        // Calling, texting and emailing act on the contact's own number and address.
        assertEquals("tel:0123%23", started().getDataString());
        click(r, R.id.btn_sms);
        assertEquals("0123#", started().getStringExtra("address"));
        click(r, R.id.btn_email);
        assertEquals("This contact doesn't have email address", ShadowToast.getTextOfLatestToast());
        click(r, R.id.btn_delete);
        assertEquals("Do you want to remove \u00c9lodie Martin?", text(dialog(), R.id.tv_passcode));
        click(dialog(), R.id.btn_ok);
        rows(list, 0);
        assertEquals("Removed \u00c9lodie Martin!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateContactRules() throws Exception {
        Host.device();
        start();
        View priv = page(1);
        RecyclerView list = rv(1, R.id.rv_private_contact);
        click(priv, R.id.btn_add);
        click(dialog(), R.id.btn_ok);
        // Without a number, nothing is saved and the dialog stays open.
        assertEquals("Phone Number can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count(list));
        type(dialog(), R.id.edt_number, "777");
        type(dialog(), R.id.edt_email, "x@mail.example");
        click(dialog(), R.id.btn_ok);
        click(priv, R.id.btn_add);
        type(dialog(), R.id.edt_name, "Zed");
        type(dialog(), R.id.edt_number, "888");
        click(dialog(), R.id.btn_ok);
        rows(list, 2);
        // A contact saved without a name is shown under its number.
        assertEquals("777", text(row(list, 0), R.id.tv_name));
        click(row(list, 0), R.id.btn_email);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:x@mail.example", mail.getDataString());
        // With checkActivities on, Robolectric fails intents that no activity resolves, so the app
        // shows its "No email app" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(row(list, 0), R.id.btn_email);
        assertEquals("No email app", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The search also matches numbers: "88" finds only Zed's 888.
        type(priv, R.id.edt_search, "88");
        rows(list, 1);
        assertEquals("Zed", text(row(list, 0), R.id.tv_name));
        type(priv, R.id.edt_search, "");
        rows(list, 2);
        click(row(list, 1), R.id.btn_delete);
        // Cancelling the delete dialog keeps both contacts.
        click(dialog(), R.id.btn_cancel);
        assertEquals(2, new PrivateContactDBAdapter(main).getListContact().size());
    }

    @Test
    public void phoneContactsLoadSearchAndAct() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "bob", "5550102", null);
        Host.addContact(device, "Anna", "5550101", "anna@mail.example");
        // No letter in the name and no number: the avatar stays empty.
        Host.addContact(device, "~", "", null);
        start();
        RecyclerView list = rv(2, R.id.rv_phone_contact);
        rows(list, 3);
        assertEquals("Anna", text(row(list, 0), R.id.tv_name));
        // The "~" contact has no letter and no number, so its avatar is empty.
        assertEquals("", text(row(list, 2), R.id.tv_avt));
        click(row(list, 0), R.id.btn_email);
        assertEquals("mailto:anna@mail.example", started().getDataString());
        // "nn" matches only Anna.
        type(page(2), R.id.edt_search, "nn");
        rows(list, 1);
        click(row(list, 0), R.id.btn_email);
        assertEquals("mailto:anna@mail.example", started().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(row(list, 0), R.id.btn_email);
        assertEquals("No email app", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        type(page(2), R.id.edt_search, "");
        rows(list, 3);
        type(page(2), R.id.edt_search, "bo");
        rows(list, 1);
        View r = row(list, 0);
        assertEquals("bob", text(r, R.id.tv_name));
        click(r, R.id.btn_call);
        assertEquals("tel:5550102", started().getDataString());
        click(r, R.id.btn_sms);
        assertEquals("5550102", started().getStringExtra("address"));
        click(r, R.id.btn_email);
        assertEquals("This contact doesn't have email address", ShadowToast.getTextOfLatestToast());
        type(page(2), R.id.edt_search, "");
        rows(list, 3);
    }

    @Test
    public void phoneContactsRethemedAndSearchedWhileLoadingShowOnce() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "bob", "5550102", null);
        Host.addContact(device, "Anna", "5550101", null);
        start();
        List<Runnable> held = new ArrayList<>();
        // Holds every AsyncTask instead of running it, so the theme changes and searches below all
        // happen while the contact load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (int theme : new int[]{5, 0}) {
            click(page(0), R.id.btn_edit);
            shadowOf(main).receiveResult(started(), 101, new Intent().putExtra("THEME", theme));
            Host.waitFor(() -> page(2) != null);
        }
        // Three searches in a row; only the last one, "bo", should decide the result.
        for (String search : new String[]{"x", "", "bo"}) {
            type(page(2), R.id.edt_search, search);
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the held tasks late must still leave only the final search's single row.
        for (Runnable task : held) {
            task.run();
        }
        RecyclerView list = rv(2, R.id.rv_phone_contact);
        rows(list, 1);
        assertEquals("bob", text(row(list, 0), R.id.tv_name));
        type(page(2), R.id.edt_search, "");
        rows(list, 2);
    }

    @Test
    public void blockListAddToggleAndDelete() throws Exception {
        Host.device();
        start();
        View block = page(3);
        click(block, R.id.btn_add_block);
        type(dialog(), R.id.edt_number, "5550199");
        click(dialog(), R.id.btn_ok);
        RecyclerView list = rv(3, R.id.rv_block);
        rows(list, 1);
        View r = row(list, 0);
        assertEquals("5550199", text(r, R.id.tv_name));
        BlockNumberDBAdapter db = new BlockNumberDBAdapter(main);
        CheckBox box = (CheckBox) r.findViewById(R.id.cb_blocked);
        // The box's starting state is read first, so the check holds whichever way it starts.
        boolean was = box.isChecked();
        box.performClick();
        assertEquals(!was, db.isBlocked("5550199"));
        click(r, R.id.btn_delete);
        click(dialog(), R.id.btn_ok);
        rows(list, 0);
        assertTrue(db.getListBlockNumber().isEmpty());
    }

    @Test
    public void blockListRules() throws Exception {
        Host.device();
        start();
        View block = page(3);
        RecyclerView list = rv(3, R.id.rv_block);
        click(block, R.id.btn_add_block);
        click(dialog(), R.id.btn_ok);
        assertEquals("Phone Number can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(dialog(), R.id.edt_name, "Spam");
        type(dialog(), R.id.edt_number, "111");
        click(dialog(), R.id.btn_ok);
        rows(list, 1);
        ((CheckBox) row(list, 0).findViewById(R.id.cb_blocked)).performClick();
        click(block, R.id.btn_add_block);
        type(dialog(), R.id.edt_number, "222");
        click(dialog(), R.id.btn_ok);
        rows(list, 2);
        BlockNumberDBAdapter db = new BlockNumberDBAdapter(main);
        // Only numbers whose box is checked come back from getListNumberBlocked.
        assertEquals(Arrays.asList("111"), db.getListNumberBlocked());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_blocked)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cb_blocked)).isChecked());
        click(row(list, 1), R.id.btn_delete);
        // Cancelling the delete dialog keeps both entries.
        click(dialog(), R.id.btn_cancel);
        assertEquals(2, db.getListBlockNumber().size());
    }
}
