package com.wellatec.dualphone;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.wellatec.dualphone.screen.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import host.DeviceProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app in tests and in the start: the device's contacts and call log, and
 * the app started from its launcher.
 */
public class Host {
    /**
     * Contact ids count up from here, so the first added contact gets id "1001", which is not its
     * row id in the provider.
     */
    private static int contacts = 1000;

    /** Registers a fresh device contacts and call log provider. */
    public static DeviceProvider device() {
        // setupContentProvider registers only the contacts authority. The call log authority is
        // pointed at the same provider, so one object holds both.
        DeviceProvider provider = Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
        return provider;
    }

    /** Adds a contact with a phone row (and an email row when given); as on a device, its id is not a row id. */
    public static void addContact(DeviceProvider device, String name, String number, String email) {
        String id = "" + ++contacts;
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("display_name", name);
        phone.put("data1", number);
        device.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        if (email != null) {
            ContentValues mail = new ContentValues();
            mail.put("contact_id", id);
            mail.put("data1", email);
            device.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, mail);
        }
    }

    /**
     * Adds a call log row dated now. type takes a CallLog.Calls type value, and duration is stored
     * as given.
     */
    public static void addCall(DeviceProvider device, String number, int type, int duration) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("type", type);
        call.put("duration", duration);
        call.put("date", System.currentTimeMillis());
        device.insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** Runs the main looper, and waits for background tasks, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds with a 10 ms sleep each, so a condition that never holds fails after
        // about 10 s plus idle time. The looper is idled before each check, so even a condition
        // that is already true runs pending main-thread work once.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The listener of the interstitial ad in the owner's field interstitialAd (instance null: a static field). */
    public static AdListener adListener(Class<?> owner, Object instance) throws Exception {
        Field ad = owner.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        // Reads the private listener field of InterstitialAd by name; if that field is renamed,
        // this throws NoSuchFieldException.
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (AdListener) listener.get(ad.get(instance));
    }

    /** Starts the launcher activity, lets its timer run out and starts the MainActivity it opens. */
    public static MainActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by 3 s so the splash's delayed start runs. If that delay
        // were longer, next would be null and the line after would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once the fragment manager holds five fragments, one per page.
                return main.getSupportFragmentManager().getFragments().size() == 5;
            }
        });
        return main;
    }
}
