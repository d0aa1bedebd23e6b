/*
 * Binds private contacts into rows like the phone contact list, with a delete button added.
 * Actions go to PrivateFragment through IPrivateContactAction: delete passes the contact's id and
 * name, while call, message and email match the phone list. setLayout changes the item layout only
 * for views inflated afterwards, and setList swaps the list reference without notifying the
 * adapter.
 */
package com.wellatec.dualphone.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.screen.PrivateFragment;

import java.util.List;

public class PrivateContactAdapter extends RecyclerView.Adapter<PrivateContactAdapter.ViewHolder> {
    private PrivateFragment fragment;
    private int layout;
    private List<Contact> list;
    private IPrivateContactAction iAction;

    public PrivateContactAdapter(PrivateFragment fragment, int layout, List<Contact> list) {
        this.fragment = fragment;
        this.layout = layout;
        this.list = list;
        // PrivateFragment implements IPrivateContactAction, so the fragment handles every button,
        // including delete.
        iAction = fragment;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        // Existing holders keep their inflated view; only holders created later use the new
        // layout.
        this.layout = layout;
    }

    public List<Contact> getList() {
        return list;
    }

    public void setList(List<Contact> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Contact contact = list.get(position);
        holder.tv_name.setText(contact.getName());
        holder.tv_number.setText(contact.getNumber());

        // avatar shows the first letter of the name, or the first digit of the number
        holder.tv_avt.setText("");
        // Takes the first letter anywhere in the name, e.g. "42 home" gives "H".
        for (int i = 0; i < contact.getName().length(); i++) {
            char c = contact.getName().charAt(i);
            if(Character.isLetter(c)){
                holder.tv_avt.setText("" + Character.toUpperCase(c));
                break;
            }
        }
        // When the name has no letter, the avatar shows the first character of the number instead.
        if(holder.tv_avt.getText().toString().equals(""))
            holder.tv_avt.setText(contact.getNumber().substring(0,1));

        holder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iAction.call(contact.getNumber());
            }
        });

        holder.btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iAction.sms(contact.getNumber());
            }
        });

        holder.btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iAction.email(contact.getEmail());
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the contact's id and name to the fragment; the adapter itself removes
                // nothing from its list.
                iAction.delete(contact.getId(), contact.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows whatever list was last set.
        return list.size();
    }

    /**
     * View references for one row, including the delete button; the number TextView is looked up
     * by the id edt_number.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_avt, tv_number;
        ImageButton btn_call, btn_sms, btn_email, btn_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_avt = itemView.findViewById(R.id.tv_avt);
            tv_number = itemView.findViewById(R.id.edt_number);
            btn_call = itemView.findViewById(R.id.btn_call);
            btn_sms = itemView.findViewById(R.id.btn_sms);
            btn_email = itemView.findViewById(R.id.btn_email);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
