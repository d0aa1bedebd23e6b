/*
 * Shows a portrait splash, then opens MainActivity after a 3-second timer or after an interstitial
 * ad, whichever path takes over first. onCreate posts the timer runnable. If the ad finishes
 * loading while the splash is still open, its callback cancels that timer, shows the ad, and opens
 * MainActivity once the ad's callback fires. The handler and runnable are shared by onCreate, the
 * ad callback and onDestroy.
 */
package com.wellatec.dualphone.screen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.ads.Callback;
import com.wellatec.dualphone.ads.MyAdmobController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SplashActivity extends AppCompatActivity {
    private Handler handler;
    private Runnable run;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // Any exception from the orientation request is ignored, so the splash still shows.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {}
        // The handler is created before initView because the ad callback calls removeCallbacks on
        // it.
        handler = new Handler();
        initView();
      run =  new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // A 3000 ms delay, so with no ad MainActivity opens after three seconds.
        handler.postDelayed(run,3000);
    }


    @Override
    public void onStart() {
        // The application object must be App. The screen-view hit is sent under the name
        // "SplashActivity".
        Tracker t =  ((App)getApplication()).getDefaultTracker();
        t.setScreenName(this.getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    private void initView() {
        MyAdmobController.intInterstitialAds(SplashActivity.this, new Callback() {
            @Override
            public void callBack(Object obj, int action) {
                // An ad that loads after the timer has opened MainActivity opens nothing more.
                if (isFinishing()) return;
                // Cancelling the timer keeps it from opening MainActivity while the ad is showing.
                handler.removeCallbacks(run);
                MyAdmobController.showAdsFullBeforeDoAction(SplashActivity.this, new Callback() {
                    @Override
                    public void callBack(Object obj, int action) {
                        // After the ad's callback, MainActivity opens and the splash finishes, the
                        // same as on the timer path.
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the timer runs out cancels it, so MainActivity does not open.
        handler.removeCallbacks(run);
    }
}
