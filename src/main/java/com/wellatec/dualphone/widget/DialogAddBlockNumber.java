/*
 * Builds an alert dialog with name and number fields for adding a blocked number to the given
 * fragment. Tapping OK validates the number, builds a Contact and passes it to the fragment's
 * addNumber before closing, while Cancel just closes. The dialog is created once in the
 * constructor, so show and hide can be called repeatedly on the same instance.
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
import com.wellatec.dualphone.screen.BlockNumberFragment;

public class DialogAddBlockNumber {
    AlertDialog dialog;
    public DialogAddBlockNumber(final BlockNumberFragment fragment) {
        final Context context = fragment.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mview = LayoutInflater.from(context).inflate(R.layout.dialog_add_blocknumber,null);

        final EditText edt_name = mview.findViewById(R.id.edt_name);
        final EditText edt_number = mview.findViewById(R.id.edt_number);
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
                String phone = edt_number.getText().toString();
                // An empty number stops here with a toast and leaves the dialog open so the user
                // can correct it.
                if (phone==null || phone.length()==0){
                    Toast.makeText(context,"Phone Number can't be empty",Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = edt_name.getText().toString();
                // A blank name falls back to the number, so entering only 12345 adds a contact
                // named 12345.
                if (name==null || name.length()==0){
                    name = phone;
                }
                // Blocked entries carry no email, so the third field is an empty string.
                Contact contact = new Contact(name,phone,"");
                fragment.addNumber(contact);
                hide();
            }
        });
        builder.setView(mview);
        dialog = builder.create();
        // Clears the window's own background so only the inflated layout draws the dialog's
        // backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(){
        dialog.show();
    }

    public void hide(){
        dialog.cancel();
    }
}
