/*
 * Binds a dial-pad grid and turns each key press into a string sent to the DialFragment through
 * INumberClick. A NumberKeyboard either carries a background drawable, shown as an image key, or a
 * key string drawn as text. The static MainActivity.idTheme then picks paddings, drawables, colors
 * and text sizes per theme. Key meaning comes from the position in image mode, with positions 9,
 * 10 and 11 as star, zero and hash. A long press on position 10 sends a plus sign in both modes.
 * Styling is read at bind time, so a theme change only shows once the rows are rebound.
 */
package com.wellatec.dualphone.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.model.NumberKeyboard;
import com.wellatec.dualphone.screen.DialFragment;

import java.util.List;

public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.ViewHolder> {
    /**
     * Host fragment; it is also the INumberClick listener and supplies the context and resources.
     */
    private DialFragment fragment;
    /**
     * Item layout resource inflated for every key.
     */
    private int layout;
    private List<NumberKeyboard> list;
    private INumberClick iNumberClick;
    private MyAnimation anim;

    public KeyboardAdapter(DialFragment fragment, int layout, List<NumberKeyboard> list) {
        this.fragment = fragment;
        this.layout = layout;
        this.list = list;
        // DialFragment implements INumberClick, so the fragment itself receives the key presses.
        iNumberClick = fragment;
        anim = new MyAnimation(fragment.getContext());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final NumberKeyboard keyboard = list.get(position);

        // -1 marks a key without a background image; such keys take the text branch below.
        if (keyboard.getBackground() != -1) {

            // Only these two themes change the padding of image keys; others keep the layout's
            // padding.
            switch (MainActivity.idTheme) {
                case DialTheme.THEME_CLOUD_NUMBER:
                    holder.rlBg.setPadding(40, 40, 40, 40);
                    break;
                case DialTheme.THEME_CARTOON:
                    holder.rlBg.setPadding(0, 15, 0, 15);
                    break;
            }


            holder.imgIcon.setBackgroundDrawable(fragment.getContext().getResources().getDrawable(keyboard.getBackground()));

            // Digits for positions 0 to 8 come from the position, e.g. position 4 gives "5".
            final int number = position + 1;

            holder.rlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rlBg.startAnimation(anim.getScaleBounce());

                    // The bottom row is fixed by position rather than by the model: 9 sends "*",
                    // 10 sends "0" and 11 sends "#".
                    switch (position) {
                        case 9:
                            iNumberClick.keyClick("*");
                            break;
                        case 10:
                            iNumberClick.keyClick("0");
                            break;
                        case 11:
                            iNumberClick.keyClick("#");
                            break;
                        default:
                            iNumberClick.keyClick("" + number);
                    }

                }
            });
            // Holding the zero key sends "+" instead; returning true consumes the press, so no
            // click follows it.
            if (position == 10)
                holder.rlBg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        iNumberClick.keyClick("+");
                        return true;
                    }
                });

        } else {

            // A key string such as "2-ABC" splits into the main label "2" and the sub-label "ABC".
            final String[] part = keyboard.getKey().split("-");

            holder.tv_number.setText(part[0]);
            // A key with no dash leaves tv_subkey untouched.
            if (part.length > 1)
                holder.tv_subkey.setText(part[1]);


            holder.rlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.tv_number.startAnimation(anim.getScaleBounceLong());

                    // In text mode the sent string is the label itself, not derived from the
                    // position.
                    iNumberClick.keyClick(part[0]);

                }
            });
            if (position == 10)
                holder.rlBg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        iNumberClick.keyClick("+");
                        return true;
                    }
                });

            // Each listed theme overrides the layout defaults for key background, icon, text color
            // and size; unlisted themes keep the layout's look.
            switch (MainActivity.idTheme) {
                case DialTheme.THEME_BLACK:
                    setKeyTheme(holder, R.drawable.key_theme_2, R.drawable.bg_transparent);
                    setTextColor(holder, Color.WHITE);
                    break;
                case DialTheme.THEME_RYP:

                    // The RYP theme colors keys by position into blue, yellow and red groups.
                    switch (position) {
                        case 4:
                        case 6:
                        case 8:
                            setKeyTheme(holder, R.drawable.bg_oval_blue, R.drawable.bg_transparent);
                            break;
                        case 0:
                        case 2:
                        case 7:
                        case 9:
                        case 11:
                            setKeyTheme(holder, R.drawable.bg_oval_yellow, R.drawable.bg_transparent);
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 10:
                            setKeyTheme(holder, R.drawable.bg_oval_red, R.drawable.bg_transparent);
                            break;
                    }

                    break;
                case DialTheme.THEME_HEXAGON:
                    // Hexagon draws the key shape as the icon's image over transparent
                    // backgrounds, with white, larger numbers.
                    setKeyTheme(holder, R.drawable.bg_transparent, R.drawable.bg_transparent);
                    holder.imgIcon.setImageDrawable(fragment.getResources().getDrawable(R.drawable.key_theme_3));
                    setTextColor(holder, Color.WHITE);
                    holder.tv_number.setTextSize(24);
                    break;
                case DialTheme.THEME_SEVEN_STAR:
                case DialTheme.THEME_BOLIDE:
                    // -1 keeps the current key background and only sets the icon.
                    setKeyTheme(holder, -1, R.drawable.bg_transparent);
                    holder.imgIcon.setImageDrawable(fragment.getResources().getDrawable(R.drawable.key_theme_4));
                    holder.tv_number.setTextSize(24);
                    break;
                case DialTheme.THEME_RED:
                    // Red keeps the key background and puts a white oval behind the icon.
                    setKeyTheme(holder, -1, R.drawable.btn_oval_white);
                    break;
                case DialTheme.THEME_FLOWER:
                    setKeyTheme(holder, R.drawable.key_theme_16, R.drawable.bg_transparent);
                    setTextColor(holder, Color.WHITE);
                    break;
                case DialTheme.THEME_YELLOWPINK_BAR:
                    setKeyTheme(holder, R.drawable.key_theme_4, R.drawable.bg_transparent);
                    holder.tv_number.setTextSize(24);
                    break;
                case DialTheme.THEME_FOREST_SPECIAL:
                case DialTheme.THEME_FOREST_NORMAL:
                    setKeyTheme(holder, R.drawable.key_theme_5, R.drawable.bg_transparent);
                    break;
                case DialTheme.THEME_GALAXY:
                    setKeyTheme(holder, R.drawable.key_theme_2, R.drawable.bg_transparent);
                    setTextColor(holder, Color.BLACK);
                    break;
                case DialTheme.THEME_CLOUD_BUTTON:
                    setKeyTheme(holder, R.drawable.key_theme_11, R.drawable.bg_transparent);
                    setTextColor(holder, Color.BLACK);
                    break;
                case DialTheme.THEME_CLOUD:
                    setKeyTheme(holder, R.drawable.key_theme_12, R.drawable.bg_transparent);
                    setTextColor(holder, Color.BLACK);
                    break;
                case DialTheme.THEME_NOEL:
                case DialTheme.THEME_GREEN_NUMBER:
                    setKeyTheme(holder, R.drawable.key_theme_2, R.drawable.bg_transparent);
                    setTextColor(holder, Color.BLACK);
                    break;
                case DialTheme.THEME_RED_LIGHT:
                    // Sub-labels are hidden for this theme and for theme 21.
                    holder.tv_subkey.setVisibility(View.GONE);
                    setKeyTheme(holder, R.drawable.key_theme_20, R.drawable.bg_transparent);
                    setTextColor(holder, Color.BLACK);
                    break;

                // Theme 21 colors keys by position across five drawables and shows larger blue
                // numbers with no sub-label.
                case 21:
                    holder.tv_subkey.setVisibility(View.GONE);
                    holder.tv_number.setTextSize(24);
                    switch (position) {
                        case 0:
                        case 5:
                        case 11:
                            setKeyTheme(holder, R.drawable.key_theme_21_y, R.drawable.bg_transparent);
                            break;
                        case 1:
                        case 6:
                        case 10:
                            setKeyTheme(holder, R.drawable.key_theme_21_r, R.drawable.bg_transparent);
                            break;
                        case 2:
                        case 7:
                            setKeyTheme(holder, R.drawable.key_theme_21_v, R.drawable.bg_transparent);
                            break;
                        case 3:
                        case 8:
                        case 9:
                            setKeyTheme(holder, R.drawable.key_theme_21_g, R.drawable.bg_transparent);
                            break;
                        case 4:
                            setKeyTheme(holder, R.drawable.key_theme_21_b, R.drawable.bg_transparent);
                            break;
                    }

                    setTextColor(holder, Color.BLUE);
                    break;
            }

            // The zero slot, which also carries the "+" long press, gets a smaller sub-label in
            // every theme.
            if (position == 10)
                holder.tv_subkey.setTextSize(8);
        }
    }

    // bgKey == -1 keeps the current key background
    private void setKeyTheme(ViewHolder holder, int bgKey, int iconKey) {
        if (bgKey != -1)
            holder.rlBg.setBackgroundDrawable(fragment.getContext().getResources().getDrawable(bgKey));
        // The icon background is always replaced, so iconKey must be a real drawable id, unlike
        // bgKey.
        holder.imgIcon.setBackgroundDrawable(fragment.getContext().getResources().getDrawable(iconKey));
    }

    /**
     * Applies one color to both the main label and the sub-label.
     */
    private void setTextColor(ViewHolder holder, int color) {
        holder.tv_number.setTextColor(color);
        holder.tv_subkey.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // One key per model entry.
        return list.size();
    }

    /**
     * Holds the key container, icon and two labels of one key view; the number label is looked up
     * by the id edt_number.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlBg;
        ImageView imgIcon;
        TextView tv_number, tv_subkey;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rlBg = itemView.findViewById(R.id.rl_bg);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tv_number = itemView.findViewById(R.id.edt_number);
            tv_subkey = itemView.findViewById(R.id.tv_subkey);
        }
    }
}
