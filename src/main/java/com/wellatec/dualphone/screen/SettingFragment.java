/*
 * Builds the settings screen and handles its row taps. onCreateView makes the tap animation and
 * the two database adapters, then initView finds the ten rows, registers the fragment as their
 * click listener, and styles the app bar and rows from MainActivity.idTheme. On a tap, onClick
 * fades the row and then acts on its view id. It can call back into the host activity through
 * IActionSetting, start an email or store action, run a backup or restore and reset
 * PrivateFragment.INSTANCE, or show a passcode dialog. onClick relies on anim, brDB and setDB,
 * which are set in onCreateView.
 */
package com.wellatec.dualphone.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.StoreUtils;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.BackupRestoreDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.widget.BaseFragment;
import com.wellatec.dualphone.widget.DialogPasscode;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * setThemeRow expects each of these rows to hold an ImageView as child 0 and a TextView as
     * child 1.
     */
    private LinearLayout llBackup, llRestore, llPasscode, llDialTheme,llCallingTheme,llBuyPro,llRestorePurchase;
    private LinearLayout llFeedback,llShare,llRate;
    private DialogPasscode dialogPasscode;
    private CardView appbar;
    private TextView tvTitle;
    private SettingsDBAdapter setDB;
    private BackupRestoreDBAdapter brDB;
    private MyAnimation anim;

    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onClick calls anim.getAlpha() on every tap, so anim must exist before any row can be
        // clicked.
        anim = new MyAnimation(getContext());

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // A new pair of adapters is made each time the view is created; only the click handlers
        // use them.
        initDB();
        initView(view);
        return view;
    }

    private void initDB() {
        brDB = new BackupRestoreDBAdapter(getContext());
        setDB = new SettingsDBAdapter(getContext());
    }

    private void initView(View view) {
        appbar = view.findViewById(R.id.appbar);
        tvTitle = view.findViewById(R.id.tv_title);
        llBackup = view.findViewById(R.id.ll_backup_contact);
        llRestore = view.findViewById(R.id.ll_restore_contact);
        llBuyPro = view.findViewById(R.id.ll_buy_pro);
        llCallingTheme = view.findViewById(R.id.ll_calling_theme);
        llDialTheme = view.findViewById(R.id.ll_dial_theme);//this is a LinearLayout theme
        llPasscode = view.findViewById(R.id.ll_passcode);
        llRestorePurchase = view.findViewById(R.id.ll_restore_purchase);
        llRate = view.findViewById(R.id.ll_rate);
        llFeedback = view.findViewById(R.id.ll_feedback);
        llShare = view.findViewById(R.id.ll_share);

        setOnClickAllItem();
        // changeTheme reads MainActivity.idTheme only here, so a theme change shows only when this
        // view is created again.
        changeTheme();
    }
    private void changeTheme(){
        // The white-bar themes (white, yellow-pink bar, cartoon) leave the rows in their layout
        // colours. The transparent-bar themes also recolour every row to match the title.
        switch (MainActivity.idTheme){
            case DialTheme.THEME_WHITE:
            case DialTheme.THEME_YELLOWPINK_BAR:
                // An opaque white bar, and the elevation of 1 gives it a visible shadow over the
                // content.
                setTheme_Appbar(Color.WHITE,Color.BLACK,1.0f);
                break;
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_GREEN_NUMBER:
                setTheme_Appbar(Color.TRANSPARENT,Color.BLACK,0.0f);
                setItemColor(Color.BLACK);
                break;
            case DialTheme.THEME_CARTOON:
                setTheme_Appbar(Color.WHITE,Color.BLACK,1.0f);
                break;
            default:
                // Any theme id not listed above lands here: a transparent bar with a white title
                // and white rows and icons.
                setTheme_Appbar(Color.TRANSPARENT,Color.WHITE,0.0f);
                setItemColor(Color.WHITE);

                break;
        }

    }
    /**
     * Only an exact Color.BLACK gives a black title; any other colorText, such as Color.RED, gives
     * white. The elavation value sets the card's shadow depth.
     */
    private void setTheme_Appbar(int color,int colorText,float elavation){
        appbar.setBackgroundDrawable(new ColorDrawable(color));
        appbar.setCardElevation(elavation);
        if(colorText == Color.BLACK)
            tvTitle.setTextColor(Color.BLACK);
        else
            tvTitle.setTextColor(Color.WHITE);

    }
    /**
     * Black text takes the dark icon set and anything else takes the "_white" set, so each theme
     * pairs the icon tint with the text colour.
     */
    private void setItemColor(int color){
        if(color == Color.BLACK){
            setThemeRow(llBackup,color,R.drawable.ic_backup);
            setThemeRow(llRestore,color,R.drawable.ic_restore);
            setThemeRow(llPasscode,color,R.drawable.ic_passcode);
            setThemeRow(llDialTheme,color,R.drawable.ic_dial);
            setThemeRow(llCallingTheme,color,R.drawable.ic_calling_theme);
            setThemeRow(llBuyPro,color,R.drawable.ic_buy_pro);
            setThemeRow(llRestorePurchase,color,R.drawable.ic_restore_purchase);
            setThemeRow(llRate,color,R.drawable.ic_rate);
            setThemeRow(llFeedback,color,R.drawable.ic_feedback);
            setThemeRow(llShare,color,R.drawable.ic_share);

        }
        else {
            setThemeRow(llBackup,color,R.drawable.ic_backup_white);
            setThemeRow(llRestore,color,R.drawable.ic_restore_white);
            setThemeRow(llPasscode,color,R.drawable.ic_passcode_white);
            setThemeRow(llDialTheme,color,R.drawable.ic_dial_white);
            setThemeRow(llCallingTheme,color,R.drawable.ic_calling_theme_white);
            setThemeRow(llBuyPro,color,R.drawable.ic_buy_pro_white);
            setThemeRow(llRestorePurchase,color,R.drawable.ic_restore_purchase_white);
            setThemeRow(llRate,color,R.drawable.ic_rate_white);
            setThemeRow(llFeedback,color,R.drawable.ic_feedback_white);
            setThemeRow(llShare,color,R.drawable.ic_share_white);
        }

    }
    /**
     * If a row has fewer than two children, getChildAt returns null and this throws; a child of
     * another type throws a ClassCastException.
     */
    private void setThemeRow(LinearLayout v,int color,int ic_res){
        ((TextView)v.getChildAt(1)).setTextColor(color);
        ((ImageView)v.getChildAt(0)).setImageDrawable(getResources().getDrawable(ic_res));

    }
    /**
     * Only the ten rows get this listener; the app bar and title stay unclickable.
     */
    private void setOnClickAllItem() {
        llDialTheme.setOnClickListener(this);
        llBackup.setOnClickListener(this);
        llRestore.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llPasscode.setOnClickListener(this);
        llBuyPro.setOnClickListener(this);
        llRestorePurchase.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llCallingTheme.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The fade starts before the switch, so every row fades on tap, including ones with no
        // action here.
        view.startAnimation(anim.getAlpha());
        switch (view.getId()) {
            case R.id.ll_buy_pro:
                break;
            case R.id.ll_restore_purchase:
                break;
            case R.id.ll_calling_theme:
                ((IActionSetting) getContext()).clickCallingTheme();
                break;
            case R.id.ll_feedback:
                Uri uri = Uri.parse("mailto:" + "feedback@mail.example");
                // ACTION_SENDTO with a mailto: URI offers only email apps. The subject is
                // "[Feedback] " followed by the app name string.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Feedback] " + getResources().getString(R.string.app_name));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No email app", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_rate:
                // The same package name literal is passed for both rating and sharing.
                StoreUtils.goToStore(this.getContext(), "com.wellatec.dualphone");
                break;
            case R.id.ll_share:
                StoreUtils.ShareApp(this.getContext(), "com.wellatec.dualphone");
                break;
            case R.id.ll_dial_theme:
                ((IActionSetting) getContext()).changingTheme();
                break;
            case R.id.ll_backup_contact:
                // Only a return of 1 counts as a backup; any other value, such as 0, shows the
                // nothing-to-backup toast. The reset below runs in both cases.
                if (brDB.backupData() == 1)
                    Toast.makeText(getContext(), "Backup Completed", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "There's nothing to Backup", Toast.LENGTH_SHORT).show();
                PrivateFragment.INSTANCE.reset();
                break;
            case R.id.ll_restore_contact:
                // The same rule as backup applies: any value other than 1 is reported as a failed
                // restore, and the reset still runs.
                if (brDB.restoreData() == 1)
                    Toast.makeText(getContext(), "Restore Completed", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "Restore Failed", Toast.LENGTH_SHORT).show();

                //refresh app data
                PrivateFragment.INSTANCE.reset();
                break;
            case R.id.ll_passcode:
                // "-1" is the stored value when no passcode is set; the dialog asks to enable or to
                // disable by it.
                String passcode = setDB.getPasscode();
                // Each tap builds a fresh dialog and replaces the previous reference; the fragment
                // itself is passed in with the stored passcode.
                dialogPasscode = new DialogPasscode(this,passcode);

                dialogPasscode.show();
                break;

        }
    }

}
