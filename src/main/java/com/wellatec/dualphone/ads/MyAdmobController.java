/*
 * Wraps Google Mobile Ads for the app. One shared interstitial is kept in a static field:
 * intInterstitialAds loads it and showAdsFullBeforeDoAction shows it before running the caller's
 * action. Banners are added into an ll_ads container. Each load first checks
 * CheckInternet.isNetworkAvailable. Showing an ad swaps the listener set at load time, so the load
 * callback cannot fire after that.
 */
package com.wellatec.dualphone.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wellatec.dualphone.R;

/**
 * Loads the interstitial and the banners; nothing is requested without a network.
 */
public class MyAdmobController {
    /**
     * One ad for the whole process. Each intInterstitialAds call replaces it, and any ad loaded
     * before is dropped.
     */
    private static InterstitialAd interstitialAd;

    /**
     * The callback, when given, runs once an ad has loaded.
     */
    public static void intInterstitialAds(Activity activity, final Callback callback) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(Config.ADS_INTER_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    // The callback gets null and 0 and is not told which ad loaded.
                    callback.callBack(null, 0);
                }
            }
        });
        // Offline, the ad object still exists but never loads. showAdsFullBeforeDoAction then
        // takes its else branch and runs the action at once.
        if (CheckInternet.isNetworkAvailable(activity)) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows a loaded ad and runs the callback when it closes; with none loaded, runs it at once.
     */
    public static void showAdsFullBeforeDoAction(Activity activity, final Callback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Replaces the load listener. The callback here is called without a null check, so it
            // must not be null.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    callback.callBack(null, 0);
                }
            });
            interstitialAd.show();
        } else {
            callback.callBack(null, 0);
        }
    }

    public static void intBannerAds(Activity activity) {
        // A standard banner in the activity's own ll_ads container.
        loadBanner(activity, activity.findViewById(R.id.ll_ads), AdSize.BANNER);
    }

    public static void intBigBannerAds(View view) {
        // A medium rectangle in the ll_ads container found inside the given view.
        loadBanner(view.getContext(), view.findViewById(R.id.ll_ads), AdSize.MEDIUM_RECTANGLE);
    }

    private static void loadBanner(Context context, ViewGroup container, AdSize size) {
        if (!CheckInternet.isNetworkAvailable(context)) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(Config.ADS_BANNER_ID);
        // A new AdView is added on every call, so calling twice on one container leaves two
        // banners.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
