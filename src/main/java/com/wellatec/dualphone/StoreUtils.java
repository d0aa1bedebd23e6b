package com.wellatec.dualphone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Store page, sharing and the overlay permission the incoming call screen needs.
 */
public class StoreUtils {

    public static void goToStore(Context context, String packageName) {
        try {
            // The market scheme opens the store app.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Shares the store link, with the app name as the subject.
     */
    public static void ShareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * True when the app may draw over other apps. When it may not and the caller is an activity,
     * the system page that grants it is opened.
     */
    public static boolean checkOverlayPermission(Context context) {
        // Below Android M drawing over other apps needs no grant, so the answer is always true
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // Only an activity can start the settings page without a new-task flag. Either way false
        // is returned, so the caller has to check again later.
        if (context instanceof Activity) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        }
        return false;
    }
}
