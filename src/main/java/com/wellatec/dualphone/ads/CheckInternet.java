/*
 * Reports whether the device has any active network, by asking the connectivity system service.
 */
package com.wellatec.dualphone.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternet
{
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
        }
        // Returns true whenever an active network entry exists, and false when either the service
        // or the active network is absent.
        return info != null;
    }
}
