/*
 * Hosts the end-of-call report dialog: onCreate stores itself in the static INSTANCE, locks
 * portrait, sets the layout and shows DialogCallReport, and onStart logs a screen view. hide
 * closes the screen, and when MainActivity is not active on Lollipop or later it also removes the
 * task from recents.
 */
package com.wellatec.dualphone.screen;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.widget.DialogCallReport;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CallReportActivity extends AppCompatActivity {
    /**
     * Set in onCreate so other code can reach the running screen, for example to call hide;
     * nothing shown here clears it.
     */
    public static CallReportActivity INSTANCE;

    @Override
    protected void onStart() {
        super.onStart();

        Tracker t = ((App) getApplication()).getDefaultTracker();
        t.setScreenName("show dialog end call");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        INSTANCE = this;
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_call_report);

        DialogCallReport dialog = new DialogCallReport(this);
        dialog.show();
    }

    public void hide() {
        // With the main screen inactive, only this screen's task would remain, so on Lollipop and
        // later the whole task is removed.
        if (!MainActivity.isActive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }


}
