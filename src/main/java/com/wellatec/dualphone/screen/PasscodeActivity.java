/*
 * Runs a PIN pad in one of two modes, chosen by the "ACTION" extra. "CREATEPASS" asks for a PIN
 * twice and stores it through SettingsDBAdapter when both entries match. Any other value checks
 * the entry against the stored passcode and closes the screen on a match. initView builds the
 * listener for the chosen mode before attaching it to the PinLockView, and both listeners act only
 * on completed entries. Back press is honoured only in create mode.
 */
package com.wellatec.dualphone.screen;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PasscodeActivity extends AppCompatActivity {



    /**
     * stage is 0 while awaiting the first entry and 1 while awaiting the confirmation. previewPass
     * holds the first entry, and wait blocks input until the delayed reset has cleared the pad.
     */
    private int stage;
    private String previewPass;
    private SettingsDBAdapter setDB;
    private boolean wait;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    private PinLockListener mPinLockListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        // Locks the screen to portrait; any failure here is ignored.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        initDB();
        initView();
    }
    @Override
    public void onStart() {
        // Get tracker.
        Tracker t = ((App) getApplication()).getDefaultTracker();
        //Set screen name.
        t.setScreenName(getClass().getSimpleName());
        //Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }
    private void initDB() {
        setDB = new SettingsDBAdapter(this);
    }
    private void initView() {
        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);

        mPinLockView.attachIndicatorDots(mIndicatorDots);

        wait = false;
        stage = 0;

        // Requires extras with an "ACTION" string; any value other than "CREATEPASS" selects
        // verify mode.
        if(getIntent().getExtras().getString("ACTION").equals("CREATEPASS"))
            initAsSetPasscode();
        else
            initAsInputPasscode();

        // mPinLockListener is only assigned by one of the two init methods above, so it must be
        // set before this line attaches it.
        mPinLockView.setPinLockListener(mPinLockListener);

    }

    private void initAsInputPasscode() {

        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // A match finishes the screen after 200 ms. A mismatch clears the pad after 200 ms
                // and shows a toast, with no limit on retries.
                if (pin.equals(setDB.getPasscode())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPinLockView.resetPinLockView();
                            Toast.makeText(PasscodeActivity.this, "Wrong Passcode!", Toast.LENGTH_SHORT).show();
                        }
                    }, 200);

                }

            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        };
    }

    private void initAsSetPasscode() {
        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // Ignores completions while the first entry's delayed reset is still pending.
                if (wait)
                    return;
                // Trace: entering 1234 stores it, moves stage to 1 and clears the pad after 200
                // ms. Entering 1234 again saves it and finishes the screen. Entering 5678 instead
                // shows an error and sets stage back to 0, so both entries must be redone.
                if (stage == 0) {
                    wait = true;
                    previewPass = pin;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPinLockView.resetPinLockView();
                            wait = false;
                        }
                    }, 200);
                    stage ++;
                } else {
                    if (pin.equals(previewPass)) {
                        Toast.makeText(PasscodeActivity.this, "Passcode Set", Toast.LENGTH_SHORT).show();
                        setDB.setPasscode(pin);
                        finish();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPinLockView.resetPinLockView();
                            }
                        }, 200);
                        Toast.makeText(PasscodeActivity.this, "Passcode does not matched!", Toast.LENGTH_SHORT).show();
                        stage = 0;
                    }

                }

            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        };
    }

    /**
     * In verify mode the back press is swallowed, so that screen can only be left with the correct
     * PIN.
     */
    @Override
    public void onBackPressed() {
        if(getIntent().getExtras().getString("ACTION").equals("CREATEPASS")) {
            Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        }

    }

}
