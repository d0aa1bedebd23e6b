/*
 * Lists contacts matching the dial input as name entries. Tapping one plays an alpha animation and
 * passes its number to DialFragment.chooseNumber. The static MainActivity.idTheme picks a
 * per-theme background, font asset, color and text size at each bind.
 */
package com.wellatec.dualphone.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.model.PhoneNumber;
import com.wellatec.dualphone.screen.DialFragment;

import java.util.List;

public class NumberSearchAdapter extends RecyclerView.Adapter<NumberSearchAdapter.ViewHolder> {
    private DialFragment fragment;
    private List<Contact> list;
    private int layout;
    private MyAnimation anim;

    public NumberSearchAdapter(DialFragment fragment, int layout, List<Contact> list) {
        this.fragment = fragment;
        this.layout = layout;
        this.list = list;
        anim = new MyAnimation(fragment.getContext());
    }

    public List<Contact> getList() {
        return list;
    }

    public void setList(List<Contact> list) {
        // Only replaces the reference; the caller must notify the adapter for the list on screen
        // to change.
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Contact is assignable to PhoneNumber, so the row uses only its name and number.
        final PhoneNumber phoneNumber = list.get(position);
        holder.tv_name.setText(phoneNumber.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation is started first, and the fragment is handed the number in the
                // same click.
                holder.itemView.startAnimation(anim.getAlpha());
                fragment.chooseNumber(phoneNumber.getNumber());
            }
        });

        // Themes not listed keep the layout's default styling.
        switch (MainActivity.idTheme) {
            case DialTheme.THEME_BLACK:
                holder.tv_name.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.bg_lightblue_gray_rad_16));
                break;
            case DialTheme.THEME_BOLIDE:
            case DialTheme.THEME_FLOWER:
                setTypeface(holder, "fonts/mvboli.ttf", 14);
                break;
            case DialTheme.THEME_GREEN_NUMBER:
                setTypeface(holder, "fonts/lemon.ttf", 14);
                // This theme pairs a hex text color with a dark green rounded background.
                holder.tv_name.setTextColor(Color.parseColor("#A9C941"));
                holder.tv_name.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.bg_rect_darkgreen_rad_16));
                break;

            case DialTheme.THEME_GALAXY_CALL:
            case DialTheme.THEME_CLOUD_NUMBER:
                setTypeface(holder, "fonts/lemon.ttf", 14);
                break;
            case DialTheme.THEME_CARTOON:
                setTypeface(holder, "fonts/INFROMAN.TTF", 18);
                break;
        }
    }

    /**
     * Loads the font from the app's assets by relative path, e.g. "fonts/lemon.ttf", builds a new
     * Typeface on each call, and sets the size in scaled pixels.
     */
    public void setTypeface(ViewHolder holder, String dir, float size) {
        holder.tv_name.setTypeface(Typeface.createFromAsset(fragment.getResources().getAssets(), dir));
        holder.tv_name.setTextSize(size);
    }

    @Override
    public int getItemCount() {
        // Row count follows whatever list was last set.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
