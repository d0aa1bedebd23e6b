/*
 * Robolectric tests of the calling-theme screens against a local ThemeServer that serves
 * src/test/resources/themes. They cover the theme list and its CThemeDBAdapter cache, the
 * thumbnails and images saved under CThemeDetailActivity.PATH_DIR, the on/off switch, download and
 * apply on the detail screen, choosing contacts in CThemeContactActivity, and the offline
 * fallback. Some tests hold background tasks by overriding ShadowPausedAsyncTask's executor, so a
 * screen can be checked before its work runs; the test then runs the held tasks itself. Helpers
 * lay lists out at a fixed size to reach rows, and look up started intents by class name.
 */
package com.wellatec.dualphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellatec.dualphone.database.CThemeDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.CallingTheme;
import com.wellatec.dualphone.model.ContactTheme;
import com.wellatec.dualphone.screen.CThemeContactActivity;
import com.wellatec.dualphone.screen.CThemeDetailActivity;
import com.wellatec.dualphone.screen.CallingThemeActivity;
import com.wellatec.dualphone.screen.ContactFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceProvider;
import host.ThemeServer;
import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallingThemeTest {
    /**
     * The fixture tree served by ThemeServer. keep() copies files from its Android subfolder.
     */
    private static final File THEMES = new File("src/test/resources/themes");
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsDBAdapter settings = new SettingsDBAdapter(app);
    /**
     * Tasks captured while the executor is overridden. They run later, in capture order.
     */
    private final List<Runnable> held = new ArrayList<>();
    private HttpServer server;
    private DeviceProvider device;

    @Before
    public void setUp() {
        // The returned provider is where Host.addContact puts the test contacts.
        device = Host.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With overlays reported as allowed, StoreUtils.checkOverlayPermission returns true
        // without opening the settings page.
        ShadowSettings.setCanDrawOverlays(true);
        // PATH_DIR is a real folder on disk and survives between tests, so it is emptied here.
        // Otherwise kept() would see an earlier test's downloads. listFiles is null when the
        // folder does not exist yet.
        File[] kept = new File(CThemeDetailActivity.PATH_DIR).listFiles();
        for (int i = 0; kept != null && i < kept.length; i++) {
            kept[i].delete();
        }
    }

    @After
    public void tearDown() {
        // The server is null in tests that never start it, and in the offline test, which stops it
        // itself.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void listLoadsFromServerIntoGridAndCacheAndThumbnailsAreKept() throws Exception {
        server = ThemeServer.start(THEMES);
        final CallingThemeActivity themes = openFromSetting();
        // count is -1 until an adapter is set, so this waits until the list is bound with all
        // three server themes.
        Host.waitFor(() -> count(themes, R.id.rv_calling_theme) == 3);

        assertEquals("Sunset", text(row(themes, R.id.rv_calling_theme, 0), R.id.tv_name));
        assertEquals("Night", text(row(themes, R.id.rv_calling_theme, 2), R.id.tv_name));
        List<CallingTheme> cache = new CThemeDBAdapter(app).getListCTheme();
        assertEquals(3, cache.size());
        // The cache keeps server order and file names: index 1 is the second theme.
        assertEquals("t2.png", cache.get(1).getImage());
        assertEquals("t2_thumb.png", cache.get(1).getThumb());
        // Thumbnails are saved in the background after the list shows, so they are waited for
        // separately.
        Host.waitFor(() -> kept("t1_thumb.png") && kept("t2_thumb.png") && kept("t3_thumb.png"));
        // No toast means no load error was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDeniedForGoodIsAskedNoMore() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric records a permission request as a started intent. Answering it with
        // receiveResult delivers the denial to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        CallingThemeActivity themes = Robolectric.buildActivity(CallingThemeActivity.class).setup().get();
        Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With a rationale to show, the denial counts as one-time, so the screen asks again.
        shadowOf(themes.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        shadowOf(themes).receiveResult(shadowOf(themes).getNextStartedActivity(), Activity.RESULT_OK, denied);
        Intent askedAgain = shadowOf(themes).getNextStartedActivity();
        assertNotNull(askedAgain);
        // No rationale after a denial means "don't ask again", so no further request may start.
        shadowOf(themes.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        shadowOf(themes).receiveResult(askedAgain, Activity.RESULT_OK, denied);
        assertNull(shadowOf(themes).getNextStartedActivity());
    }

    @Test
    public void switchStoresCallingThemeOnOff() throws Exception {
        Switch on = openFromSetting().findViewById(R.id.sw_ctheme);
        assertFalse(on.isChecked());
        on.performClick();
        // The switch writes CALLINGTHEME in the "settings" preferences: 1 for on, -1 for off. A
        // fresh screen reads it back as checked.
        assertEquals(1, app.getSharedPreferences("settings", 0).getInt("CALLINGTHEME", 0));
        assertTrue(((Switch) Robolectric.buildActivity(CallingThemeActivity.class).setup().get()
                .findViewById(R.id.sw_ctheme)).isChecked());
        on.performClick();
        assertEquals(-1, app.getSharedPreferences("settings", 0).getInt("CALLINGTHEME", 0));
    }

    @Test
    public void themeOpensDetailWhichDownloadsWithProgressThenAppliesForAll() throws Exception {
        server = ThemeServer.start(THEMES);
        // Contact 5550101 is already assigned to theme 1. Applying theme 1 for all must clear that
        // assignment.
        settings.addContactTheme(new ContactTheme(0, "", "5550101", "", 1));
        final CallingThemeActivity themes = openFromSetting();
        Host.waitFor(() -> count(themes, R.id.rv_calling_theme) == 3);
        View sunset = row(themes, R.id.rv_calling_theme, 0);

        // Holds the detail screen's download so the screen can be checked before any byte arrives.
        // The override is reset right after setup so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        sunset.performClick();
        Intent toDetail = started(themes, CThemeDetailActivity.class);
        CThemeDetailActivity detail = Robolectric.buildActivity(CThemeDetailActivity.class, toDetail).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Button apply = detail.findViewById(R.id.btn_apply_theme);
        assertEquals("Downloading...", apply.getText().toString());
        assertFalse(apply.isClickable());
        for (Runnable task : held) {
            task.run();
        }
        List<String> shown = new ArrayList<>();
        // Runs main-looper tasks one at a time, at most 100, and records the button label after
        // each one until the button becomes clickable.
        for (int i = 0; i < 100 && !apply.isClickable(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown.add(apply.getText().toString());
        }

        // Needs at least one partial "Downloading N%" with one or two digits and a final 100%. On
        // failure, the message lists every label seen.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("Downloading \\d\\d?%")) && shown.contains("Downloading 100%"));
        // The first theme's image is a GIF, so the background shows as a GifDrawable.
        assertTrue(((ImageView) detail.findViewById(R.id.img_bg)).getDrawable() instanceof GifDrawable);
        assertEquals("Apply For all", apply.getText().toString());
        assertTrue(kept("t1.gif"));

        apply.performClick();
        // Apply For all makes theme 1 the global calling theme and leaves no contact rows for it.
        assertEquals(1, settings.getCallingTheme());
        assertEquals(0, settings.getCountListCTheme(1));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Passing the detail result back makes the list relabel row 0 "All".
        shadowOf(themes).receiveResult(toDetail, Activity.RESULT_OK, null);
        assertEquals("All", text(row(themes, R.id.rv_calling_theme, 0), R.id.tv_count));
    }

    @Test
    public void currentThemeButtonTurnsItOff() throws Exception {
        server = ThemeServer.start(THEMES);
        // With t2.png already on disk, the detail screen needs no download and opens straight on
        // "Current Theme".
        keep("t2.png");
        settings.setCallingTheme(2);
        final CallingThemeActivity themes = openFromSetting();
        Host.waitFor(() -> count(themes, R.id.rv_calling_theme) == 3);
        assertEquals("All", text(row(themes, R.id.rv_calling_theme, 1), R.id.tv_count));

        row(themes, R.id.rv_calling_theme, 1).performClick();
        Intent toDetail = started(themes, CThemeDetailActivity.class);
        CThemeDetailActivity detail = Robolectric.buildActivity(CThemeDetailActivity.class, toDetail).setup().get();
        Button apply = detail.findViewById(R.id.btn_apply_theme);
        assertEquals("Current Theme", apply.getText().toString());
        // Tapping the current theme turns calling themes off: -1 is stored and the label goes
        // back.
        apply.performClick();
        assertEquals("Apply For all", apply.getText().toString());
        assertEquals(-1, settings.getCallingTheme());

        click(detail, "Back");
        // The detail's own result code is passed on, whatever Back set.
        shadowOf(themes).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
        // No theme is current any more, so no row shows its check mark.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(themes, R.id.rv_calling_theme, i).findViewById(R.id.rl_check).getVisibility());
        }
    }

    @Test
    public void contactButtonStoresCheckedContactsForThemeAndShowsCount() throws Exception {
        server = ThemeServer.start(THEMES);
        // t3.gif is already on disk, so the contact button is usable at once.
        keep("t3.gif");
        settings.setCallingTheme(1);
        // 5550103 is already on theme 3, so Carl's row starts checked.
        settings.addContactTheme(new ContactTheme(0, "", "5550103", "", 3));
        // Anna's number is stored with a space. It comes back below as 5550101, so numbers are
        // saved without the space.
        Host.addContact(device, "Anna Smith", "555 0101", null);
        Host.addContact(device, "Bob Jones", "5550102", null);
        Host.addContact(device, "Carl Young", "5550103", null);
        final CallingThemeActivity themes = openFromSetting();
        Host.waitFor(() -> count(themes, R.id.rv_calling_theme) == 3 && ContactFragment.listContact.size() == 3);

        row(themes, R.id.rv_calling_theme, 2).performClick();
        CThemeDetailActivity detail = Robolectric.buildActivity(CThemeDetailActivity.class,
                started(themes, CThemeDetailActivity.class)).setup().get();
        detail.findViewById(R.id.btn_choose_contact).performClick();
        Intent toPick = started(detail, CThemeContactActivity.class);
        // Holds the contact-list load while three searches are typed. Only the last search,
        // "carl", should apply once the list arrives.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final CThemeContactActivity pick = Robolectric.buildActivity(CThemeContactActivity.class, toPick).setup().get();
        // Searches typed while the list loads: the last one applies once it is loaded.
        EditText search = pick.findViewById(R.id.edt_search);
        for (String text : new String[]{"x", "", "carl"}) {
            search.setText(text);
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        Host.waitFor(() -> count(pick, R.id.rv_phone_contact) == 1);
        search.setText("");
        Host.waitFor(() -> count(pick, R.id.rv_phone_contact) == 3);
        // Rows are Anna, Bob, Carl, so index 2 is Carl.
        CheckBox carl = row(pick, R.id.rv_phone_contact, 2).findViewById(R.id.cb_choose);
        assertTrue(carl.isChecked());
        // Unchecks Carl and checks Anna. Bob is then checked in a filtered list, showing that
        // checks survive a change of filter.
        carl.performClick();
        row(pick, R.id.rv_phone_contact, 0).findViewById(R.id.cb_choose).performClick();
        ((EditText) pick.findViewById(R.id.edt_search)).setText("bob");
        Host.waitFor(() -> count(pick, R.id.rv_phone_contact) == 1);
        assertEquals("Bob Jones", text(row(pick, R.id.rv_phone_contact, 0), R.id.tv_name));
        row(pick, R.id.rv_phone_contact, 0).findViewById(R.id.cb_choose).performClick();
        click(pick, "Apply");

        // Theme 3 now holds Anna and Bob; Carl is removed. The global theme stays 1.
        assertEquals(Arrays.asList("5550101", "5550102"), settings.getContactThemeIDs(3));
        assertEquals(3, settings.getAcceptedTheme("5550102"));
        assertEquals(1, settings.getCallingTheme());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // An OK result from the picker finishes the detail screen.
        shadowOf(detail).receiveResult(toPick, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        assertEquals("2", text(row(themes, R.id.rv_calling_theme, 2), R.id.tv_count));
        assertEquals("All", text(row(themes, R.id.rv_calling_theme, 0), R.id.tv_count));
        // The picker is reopened with the same intent. Stored choices come back checked, and
        // unchecking Anna leaves listAdd holding only Bob.
        final CThemeContactActivity again = Robolectric.buildActivity(CThemeContactActivity.class, toPick).setup().get();
        Host.waitFor(() -> count(again, R.id.rv_phone_contact) == 3);
        CheckBox anna = row(again, R.id.rv_phone_contact, 0).findViewById(R.id.cb_choose);
        assertTrue(anna.isChecked());
        anna.performClick();
        assertEquals(Arrays.asList("5550102"), again.listAdd);
    }

    @Test
    public void offlineShowsCachedListOrToastWhenNoCache() throws Exception {
        final CallingThemeActivity empty = Robolectric.buildActivity(CallingThemeActivity.class).setup().get();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.not_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(empty, R.id.rv_calling_theme));

        server = ThemeServer.start(THEMES);
        final CallingThemeActivity online = Robolectric.buildActivity(CallingThemeActivity.class).setup().get();
        Host.waitFor(() -> count(online, R.id.rv_calling_theme) == 3);
        server.stop(0);
        server = null;
        ShadowToast.reset();
        final CallingThemeActivity offline = Robolectric.buildActivity(CallingThemeActivity.class).setup().get();
        Host.waitFor(() -> count(offline, R.id.rv_calling_theme) == 3);
        assertEquals("Ocean", text(row(offline, R.id.rv_calling_theme, 1), R.id.tv_name));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(3, new CThemeDBAdapter(app).getListCTheme().size());
    }

    @Test
    public void failedDownloadKeepsButtonsLockedAndNoFile() throws Exception {
        // No server is running, so the download fails. The buttons stay locked and no file is
        // written.
        CThemeDetailActivity detail = downloadOcean();

        Button apply = detail.findViewById(R.id.btn_apply_theme);
        assertEquals("Downloading...", apply.getText().toString());
        assertFalse(apply.isClickable());
        assertFalse(detail.findViewById(R.id.btn_choose_contact).isClickable());
        assertFalse(new File(CThemeDetailActivity.PATH_DIR, "t2.png").exists());

        // The connection drops once the image has begun to arrive: no part of it is kept.
        new File(CThemeDetailActivity.PATH_DIR).mkdirs();
        // A bare socket on the themeServer address's port, bound to loopback with a backlog of 1,
        // serves this second attempt.
        try (ServerSocket server = new ServerSocket(URI.create(System.getProperty("themeServer")).getPort(), 1,
                InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket drop = server.accept()) {
                    // The header promises 9999 bytes but only three follow, so the reader waits
                    // for more.
                    drop.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9999\r\n\r\nPNG".getBytes());
                    // Waits up to 500 × 10 ms for the image file to appear. setSoLinger(true, 0)
                    // then makes the close reset the connection instead of ending it cleanly.
                    for (int i = 0; i < 500 && !new File(CThemeDetailActivity.PATH_DIR, "t2.png").exists(); i++) {
                        Thread.sleep(10);
                    }
                    drop.setSoLinger(true, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            downloadOcean();
        }
        assertFalse(new File(CThemeDetailActivity.PATH_DIR, "t2.png").exists());
    }

    /** Opens the detail of a theme not yet downloaded and runs its download to the end. */
    private CThemeDetailActivity downloadOcean() throws Exception {
        // Cleared so that only this detail screen's tasks run.
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        CThemeDetailActivity detail = Robolectric.buildActivity(CThemeDetailActivity.class,
                new Intent(app, CThemeDetailActivity.class).putExtra("THEME",
                        new CallingTheme(2, "Ocean", "t2.png", "t2_thumb.png"))).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        Host.waitFor(() -> true);
        return detail;
    }

    /** Opens the calling-theme screen from the Setting page's row. */
    private static CallingThemeActivity openFromSetting() throws Exception {
        MainActivity main = Host.startApp();
        // Page index 4 is the Setting page. It has a view because every page is kept alive.
        main.getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.ll_calling_theme).performClick();
        return Robolectric.buildActivity(CallingThemeActivity.class, started(main, CallingThemeActivity.class)).setup().get();
    }

    /**
     * Drains started intents until one targets the screen. Intents for other classes are thrown
     * away, so later calls cannot see them.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen + " not started");
    }

    private static int count(Activity screen, int list) {
        RecyclerView.Adapter adapter = ((RecyclerView) screen.findViewById(list)).getAdapter();
        // -1 for a list with no adapter yet, so it differs from an empty one (0).
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View row(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        // Robolectric lays nothing out unless asked. Measuring and laying out at 1080×1920 binds
        // the visible rows so their holders can be found. A row beyond the first screen would
        // return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the button that shows the text (the buttons declared with android:onClick). */
    private static void click(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text ignoring case and as a substring, so the loop below
        // checks for an exact label.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private static boolean kept(String name) {
        // length() is 0 for a missing file, so an empty file also counts as not kept.
        return new File(CThemeDetailActivity.PATH_DIR, name).length() > 0;
    }

    private static void keep(String name) throws Exception {
        new File(CThemeDetailActivity.PATH_DIR).mkdirs();
        // Files.copy fails if the target already exists, which is why setUp empties the folder.
        Files.copy(new File(THEMES, "Android/" + name).toPath(), new File(CThemeDetailActivity.PATH_DIR, name).toPath());
    }
}
