/*
 * Lists contacts with a checkbox used to choose which contacts get a contact theme. The selection
 * is not stored here but in CThemeContactActivity.listAdd, which is keyed by the number with its
 * spaces removed. Each bind looks the number up there, and each checkbox click calls
 * addContactTheme or removeContactTheme on the activity with that same normalized number. The
 * context must therefore be a CThemeContactActivity.
 */
package com.wellatec.dualphone.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.model.ContactTheme;
import com.wellatec.dualphone.screen.CThemeContactActivity;

import java.util.List;

public class ContactThemeAdapter extends RecyclerView.Adapter<ContactThemeAdapter.ViewHolder> {

    private Context context;
    private int layout;
    /**
     * Contacts in display order. setList swaps the reference without notifying RecyclerView.
     */
    private List<ContactTheme> list;

    public ContactThemeAdapter(Context context, int layout, List<ContactTheme> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tv_avt, tvNumber;
        CheckBox cbChoose;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tv_avt = itemView.findViewById(R.id.tv_avt);
            tvNumber = itemView.findViewById(R.id.edt_number);
            cbChoose = itemView.findViewById(R.id.cb_choose);
        }
    }

    public List<ContactTheme> getList() {
        return list;
    }

    public void setList(List<ContactTheme> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout id given to the constructor, without attaching it to the parent.
        View view = LayoutInflater.from(context).inflate(layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ContactTheme contact = list.get(position);

        // Without spaces, as CThemeContactActivity stores it.
        final String number = (""+contact.getNumber()).trim().replaceAll(" ", "");
        // search returns -1 when the number is absent. For example, "0912 345 678" is looked up as
        // "0912345678", and a null number becomes the string "null".
        if (((CThemeContactActivity)context).listAdd.search(number)!=-1){
            holder.cbChoose.setChecked(true);
        } else {
            holder.cbChoose.setChecked(false);
        }


        // Avatar: first letter of the name, otherwise the first character of the number
        holder.tv_avt.setText("");
        // The avatar is the first letter in the name, upper-cased. For example, "(anna)" gives
        // "A".
        for (int i = 0; i < contact.getName().length(); i++) {
            char ch = contact.getName().charAt(i);
            if (Character.isLetter(ch)) {
                holder.tv_avt.setText("" + Character.toUpperCase(ch));
                break;
            }
        }

        // The fallback uses the raw number, not the normalized one. For example, " 0912" gives a
        // space.
        if (holder.tv_avt.getText().toString().equals("")) {
            holder.tv_avt.setText(contact.getNumber().substring(0, 1));
        }

        holder.tvName.setText(contact.getName());
        holder.tvNumber.setText(contact.getNumber());

        // A new listener is set on every bind and captures this row's normalized number.
        // isChecked() already reflects the click, so checking adds the number and unchecking
        // removes it.
        holder.cbChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cbChoose.isChecked()) {
                    ((CThemeContactActivity)context).addContactTheme(number);
                } else {
                    ((CThemeContactActivity)context).removeContactTheme(number);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list last set through the constructor or setList.
        return list.size();
    }
}
