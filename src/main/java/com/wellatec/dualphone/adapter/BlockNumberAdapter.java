/*
 * Shows blocked numbers as RecyclerView rows, each with a name, the number, a one-character
 * avatar, a "blocked" checkbox and a delete button. The checkbox state is kept in
 * BlockNumberDBAdapter by the item's id, not in the BlockNumber model. Each bind reads it from
 * there, and each click writes it back. Deleting is handed to the owning BlockNumberFragment
 * through its remove method. setList only swaps the list reference and does not notify
 * RecyclerView, so callers must trigger the refresh themselves.
 */
package com.wellatec.dualphone.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.BlockNumberDBAdapter;
import com.wellatec.dualphone.model.BlockNumber;
import com.wellatec.dualphone.screen.BlockNumberFragment;

import java.util.List;

public class BlockNumberAdapter extends RecyclerView.Adapter<BlockNumberAdapter.ViewHolder> {
    private BlockNumberFragment fragment;
    private int layout;
    private List<BlockNumber> list;
    /**
     * One MyAnimation instance supplies the bounce animation played on both row buttons.
     */
    private MyAnimation anim;
    /**
     * Database helper that holds the per-id blocked flag read in onBindViewHolder and written by
     * the checkbox listener.
     */
    private BlockNumberDBAdapter db;

    public BlockNumberAdapter(BlockNumberFragment fragment, int layout, List<BlockNumber> list) {
        this.fragment = fragment;
        this.layout = layout;
        this.list = list;
        // Both helpers are built from the fragment's context, so the fragment must already be
        // attached when the adapter is constructed.
        anim = new MyAnimation(fragment.getContext());
        db = new BlockNumberDBAdapter(fragment.getContext());
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tv_avt, tvNumber;
        ImageButton btnDelete;
        CheckBox cbBlocked;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tv_avt = itemView.findViewById(R.id.tv_avt);
            // The number is shown in the view with id edt_number.
            tvNumber = itemView.findViewById(R.id.edt_number);
            cbBlocked = itemView.findViewById(R.id.cb_blocked);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }

    public List<BlockNumber> getList() {
        return list;
    }

    public void setList(List<BlockNumber> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated from the layout id given to the constructor, without attaching it to
        // the parent.
        View view = LayoutInflater.from(fragment.getContext()).inflate(layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BlockNumber blockNumber = list.get(position);

        // The checked state is set explicitly in both branches on every bind, so a recycled holder
        // never keeps the previous row's check mark.
        if (db.isChecked(blockNumber.getId())) {
            holder.cbBlocked.setChecked(true);
        } else {
            holder.cbBlocked.setChecked(false);
        }

        holder.tvName.setText(blockNumber.getName());
        holder.tvNumber.setText(blockNumber.getNumber());

        // Avatar: first letter of the name, otherwise the first character of the number
        holder.tv_avt.setText("");
        // Scans the name for the first letter and upper-cases it. For example, a name of "9 bob"
        // gives "B", because '9' and the space are skipped.
        for (int i = 0; i < blockNumber.getName().length(); i++) {
            char ch = blockNumber.getName().charAt(i);
            if (Character.isLetter(ch)) {
                holder.tv_avt.setText("" + Character.toUpperCase(ch));
                break;
            }
        }


        // If no letter was found, the first character of the number is used instead. For example,
        // an empty name with number "0912" gives "0".
        if (holder.tv_avt.getText().toString().equals("")) {
            holder.tv_avt.setText(blockNumber.getNumber().substring(0, 1));
        }

        // Listeners are set again on every bind and capture this row's blockNumber, so a recycled
        // holder acts on its current item. isChecked() already holds the toggled value when
        // onClick runs, so that new value is the one stored.
        holder.cbBlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cbBlocked.startAnimation(anim.getScaleBounce());
                db.setCheckChange(blockNumber.getId(), holder.cbBlocked.isChecked());
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnDelete.startAnimation(anim.getScaleBounce());
                // The adapter does not remove the item from its own list. Removal is up to the
                // fragment, which receives the id and name.
                fragment.remove(blockNumber.getId(), blockNumber.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows whatever list was last passed in through the constructor or
        // setList.
        return list.size();
    }
}
