// Stand-in for PinLockView (com.andrognito.pinlockview, not served here): a pad of digit keys and
// a delete key that builds a 4-digit pin, reports each change to its listener and fills the
// attached dots.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    /**
     * Fixed at four here; the library takes the length from its pinLength attribute or from
     * setPinLength.
     */
    static final int PIN_LENGTH = 4;
    /**
     * Keys here are text Buttons, with a blank invisible one and a "Del" key, laid out in rows;
     * the library's PinLockView is a RecyclerView with an image delete key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Del"};
    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setVisibility(KEYS[i].isEmpty() ? INVISIBLE : VISIBLE);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key.getText().toString());
                }
            });
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void press(String key) {
        if (key.equals("Del")) {
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < PIN_LENGTH) {
            pin += key;
        } else {
            return;
        }
        updateDots();
        if (listener == null) {
            return;
        }
        if (pin.isEmpty()) {
            listener.onEmpty();
        } else if (pin.length() == PIN_LENGTH) {
            listener.onComplete(pin);
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }

    private void updateDots() {
        if (dots != null) {
            dots.updateDots(pin.length());
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.dots = dots;
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin = "";
        updateDots();
    }
}
