package com.wellatec.dualphone.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;

/**
 * Answers the ringing call for IncomingScreen.
 */
public class InComingCallPresenter {
    /**
     * Used only for the permission check and the telecom service.
     */
    private Context context;

    public InComingCallPresenter(Context context) {
        this.context = context;
    }

    /**
     * Goes through the telecom service, which answers only from Android O on and with
     * ANSWER_PHONE_CALLS granted; otherwise nothing happens.
     */
    @SuppressLint("MissingPermission")
    public void answerCall() {
        // The permission is checked in this same condition, which is why MissingPermission is
        // suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
        }
    }
}
