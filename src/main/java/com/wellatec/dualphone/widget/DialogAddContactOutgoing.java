/*
 * Shows a dialog for entering a name, number and email, and hands the resulting Contact to the
 * hosting context through IAdd. The context given to the constructor must implement IAdd, since
 * the OK handler casts it. A number can be prefilled with setNumber before the dialog is shown.
 */
package com.wellatec.dualphone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.model.Contact;

public class DialogAddContactOutgoing {
    private AlertDialog dialog;
    private EditText edt_name;
    private EditText edt_number;
    private EditText edt_email;

    public DialogAddContactOutgoing(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mview = LayoutInflater.from(context).inflate(R.layout.dialog_add_private, null);

        edt_name = mview.findViewById(R.id.edt_name);
        edt_number = mview.findViewById(R.id.edt_number);
        edt_email = mview.findViewById(R.id.edt_email);

        Button btnCancel = mview.findViewById(R.id.btn_cancel);
        Button btnOk = mview.findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phonePrivate = edt_number.getText().toString();
                // An empty number shows a toast and keeps the dialog open for correction.
                if (phonePrivate == null || phonePrivate.length() == 0) {
                    Toast.makeText(context, "Phone Number can't be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                String namePrivate = edt_name.getText().toString();
                // A blank name is replaced by the number, e.g. number 12345 with no name gives a
                // contact named 12345.
                if (namePrivate == null || namePrivate.length() == 0) {
                    namePrivate = phonePrivate;
                }
                // Throws ClassCastException here if the constructor's context does not implement
                // IAdd, and only when OK is tapped, not at construction.
                IAdd add = ((IAdd)context);
                // The email is passed as typed and may be empty.
                Contact contact = new Contact(namePrivate, phonePrivate, edt_email.getText().toString());
                add.addNumber(contact);
                hide();
            }
        });
        builder.setView(mview);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Prefills the number field, which the user may still edit; the value read on OK is whatever
     * the field holds then.
     */
    public void setNumber(String num){
        edt_number.setText(num);
    }
    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
