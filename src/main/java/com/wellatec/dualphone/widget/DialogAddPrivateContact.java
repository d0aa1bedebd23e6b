/*
 * Shows a dialog for entering a name, number and email and passes the resulting Contact to the
 * given PrivateFragment's addNumber. The fragment's context is read once in the constructor, so
 * the fragment must already be attached to a context when this is built. setNumber can prefill the
 * number before the dialog is shown.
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
import com.wellatec.dualphone.screen.PrivateFragment;

public class DialogAddPrivateContact {
    private AlertDialog dialog;
    private EditText edt_name;
    private EditText edt_number;
    private EditText edt_email;

    public DialogAddPrivateContact(final PrivateFragment fragment) {
        final Context context = fragment.getContext();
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
                // An empty number shows a toast and returns without closing, so nothing is added.
                if (phonePrivate == null || phonePrivate.length() == 0) {
                    Toast.makeText(context, "Phone Number can't be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                String namePrivate = edt_name.getText().toString();
                // Without a name the number doubles as the name: number 12345 and a blank name
                // yield a contact named 12345.
                if (namePrivate == null || namePrivate.length() == 0) {
                    namePrivate = phonePrivate;
                }
                // The email goes through unchecked and may be an empty string.
                Contact contact = new Contact(namePrivate, phonePrivate, edt_email.getText().toString());
                fragment.addNumber(contact);
                // Closes only after the fragment has received the contact.
                hide();
            }
        });
        builder.setView(mview);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Prefills the number field; OK reads whatever the field holds when tapped, so user edits win.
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
