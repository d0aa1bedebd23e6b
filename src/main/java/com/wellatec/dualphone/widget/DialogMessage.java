package com.wellatec.dualphone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellatec.dualphone.R;

/**
 * Asks to confirm the removal of the named entry; OK runs the given listener, which hides the
 * dialog itself.
 */
public class DialogMessage {
    private AlertDialog dialog;

    public DialogMessage(Context context, String name, View.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The passcode dialog's layout is the same question with Cancel and OK.
        View mview = LayoutInflater.from(context).inflate(R.layout.dialog_passcode, null);

        TextView tvMessage = mview.findViewById(R.id.tv_passcode);
        Button btnCancel = mview.findViewById(R.id.btn_cancel);
        Button btnOk = mview.findViewById(R.id.btn_ok);

        // A null name shows as "remove null?".
        tvMessage.setText("Do you want to remove " + name + "?");
        btnOk.setOnClickListener(onOk);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        builder.setView(mview);
        dialog = builder.create();
        // Transparent so that only the layout's own background shows. The window exists once
        // create has run.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        // dismiss keeps the dialog, so show may be called again afterwards.
        dialog.dismiss();
    }
}
