/*
 * Loads a full-screen interstitial ad, shows it once it is ready, then opens CallReportActivity. A
 * click, a failed load and a close each call startCallReport, which opens the report and finishes
 * this screen. If the ad cannot load, the report opens at once.
 */
package com.wellatec.dualphone.screen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.wellatec.dualphone.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FullAdsActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e){

        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                startCallReport();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                startCallReport();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After a click this is the second call; startCallReport opens the report once.
                startCallReport();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the ad only if it is ready; if the check fails, nothing is shown and the
                // screen waits for another callback.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();

            }
        });
    }

    private void startCallReport(){
        // Once this screen has moved on, a later ad callback opens no second report.
        if (isFinishing()) return;
        Intent i = new Intent(FullAdsActivity.this, CallReportActivity.class);
        if (!MainActivity.isActive){
            // When MainActivity.isActive is false, the report starts in a new, cleared task and
            // becomes its root activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad, and the listener it holds, when the activity is destroyed.
        interstitialAd = null;
    }

}
