/*
 * Asks the user to confirm turning the app passcode on or off, choosing the question and OK action
 * from the stored status string passed in. A status of "-1" means no passcode, and OK then opens
 * PasscodeActivity with the CREATEPASS action. Any other status is treated as enabled, and OK
 * writes "-1" back through SettingsDBAdapter to disable it.
 */
package com.wellatec.dualphone.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.screen.PasscodeActivity;
import com.wellatec.dualphone.screen.SettingFragment;

public class DialogPasscode {
    private AlertDialog dialog;
    private SettingsDBAdapter setDB;

    public DialogPasscode(final SettingFragment fragment, String statusPasscode) {
        final Context context = fragment.getContext();
        setDB = new SettingsDBAdapter(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mview = LayoutInflater.from(context).inflate(R.layout.dialog_passcode, null);

        TextView tvPasscode = mview.findViewById(R.id.tv_passcode);
        Button btnCancel = mview.findViewById(R.id.btn_cancel);
        Button btnOk = mview.findViewById(R.id.btn_ok);

        // statusPasscode must be non-null, since equals is called on it.
        if (statusPasscode.equals("-1")) {
            tvPasscode.setText("Do you want to Enable Passcode?");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PasscodeActivity.class);
                    intent.putExtra("ACTION","CREATEPASS");
                    context.startActivity(intent);
                    // Closes after launching so the dialog does not stay behind the passcode
                    // screen.
                    hide();
                }
            });

        } else {
            tvPasscode.setText("Do you want to Disable Passcode?");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Passcode is Disabled", Toast.LENGTH_SHORT).show();
                    // Disabling asks for no current passcode; it simply stores the "-1" value that
                    // the enable branch checks for.
                    setDB.setPasscode("-1");
                    hide();
                }
            });
        }


        // Cancel is shared by both branches and changes nothing.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });


        builder.setView(mview);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
