/*
 * Robolectric tests of start-up. They check that a stored theme reaches MainActivity and its
 * pages, and that the splash screen opens MainActivity only once, even when the interstitial loads
 * after the splash timer.
 */
package com.wellatec.dualphone;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.wellatec.dualphone.ads.MyAdmobController;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.screen.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The theme is written before launch so that preLoading reads it.
     */
    @Test
    public void startsFromSplashIntoFivePagesUnderTheStoredTheme() throws Exception {
        Host.device();
        new SettingsDBAdapter(RuntimeEnvironment.getApplication()).setTheme(2);

        MainActivity main = Host.startApp();

        assertTrue(MainActivity.isActive);
        assertEquals(2, MainActivity.idTheme);
        // Every page must have a view. This relies on the offscreen limit of 4 keeping all five
        // pages alive.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            assertNotNull(page.getView());
        }
        // Theme 2's dialer is the layout with the add-contact key.
        assertNotNull(main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_add_contact));
    }

    @Test
    public void adLoadedAfterTheTimerOpensNoSecondMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of main-looper time let the splash timer fire and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The interstitial listener is fired as a late ad load. No second start may follow.
        Host.adListener(MyAdmobController.class, null).onAdLoaded();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
