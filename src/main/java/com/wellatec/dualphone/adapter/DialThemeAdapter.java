/*
 * Shows dial themes as images, each with a checkbox. The row whose id matches the id read from the
 * hosting context at construction is checked. Tapping an unchecked image records its id, checks
 * the box and reports the id through choose. The context passed in must therefore implement
 * IChooseTheme.
 */
package com.wellatec.dualphone.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.model.DialTheme;

import java.util.List;

public class DialThemeAdapter extends RecyclerView.Adapter<DialThemeAdapter.ViewHolder> {
    private int layout;
    private List<DialTheme> list;
    private Context context;
    /**
     * Same object as context, cast once in the constructor; a context that does not implement
     * IChooseTheme throws ClassCastException there.
     */
    private IChooseTheme iChoose;
    private MyAnimation anim;
    /**
     * Id of the selected theme; every bind compares each row against it, so rows bound after a tap
     * show the new choice.
     */
    private int id;

    public DialThemeAdapter(Context context, int layout, List<DialTheme> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
        anim = new MyAnimation(context);
        iChoose = (IChooseTheme) context;
        id = iChoose.getId();
    }

    public void setList(List<DialTheme> list) {
        this.list = list;
    }

    public List<DialTheme> getList() {
        return this.list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout_ params on the item's root element are not
        // applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dial_theme, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final DialTheme theme = list.get(position);
        holder.imgTheme.setImageDrawable(context.getResources().getDrawable(theme.getImage()));

        // Set both ways because holders are recycled and may still carry a previous row's checked
        // state.
        if (theme.getId() == id)
            holder.cbChoose.setChecked(true);
        else
            holder.cbChoose.setChecked(false);

        holder.imgTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the theme that is already checked does nothing, so choose is not called
                // again for the same id.
                if (!holder.cbChoose.isChecked()) {
                    id = theme.getId();
                    holder.cbChoose.setChecked(true);
                    iChoose.choose(theme.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgTheme;
        CheckBox cbChoose;

        public ViewHolder(@NonNull View view) {
            super(view);
            imgTheme = view.findViewById(R.id.img_theme);
            cbChoose = view.findViewById(R.id.cb_choose_theme);
        }
    }
}
