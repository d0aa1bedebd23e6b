/*
 * Shows the outgoing-call screen for the number passed in the launching Intent's "NUMBER" extra.
 * onCreate binds the views and registers this screen as the static INSTANCE. It then starts two
 * AsyncTasks: one styles the background, buttons and text from MainActivity.idTheme, and one swaps
 * the displayed number for a contact name. Taps go through onClick, which toggles microphone mute
 * or speakerphone with AudioManager, or opens an add-contact dialog. That dialog reports back
 * through addNumber, which saves the contact in the private contact database. Ending the call is
 * handed to CallReceiver.INSTANCE.
 */
package com.wellatec.dualphone.screen;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.widget.DialogAddContactOutgoing;
import com.wellatec.dualphone.widget.IAdd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class OutgoingActivity extends AppCompatActivity implements View.OnClickListener, IAdd {

    /**
     * Static handle to the live screen, set in initView, so other classes can reach it without a
     * reference.
     */
    public static OutgoingActivity INSTANCE;
    private TextView tv_number, tv_name;

    private ImageButton btnEndCall;

    private ImageButton btnPad;

    private ImageButton btnMute;

    private ImageButton btnAddCall;

    private ImageButton btnSpeaker;

    private ImageButton btnFacetime;

    private ImageButton btnContact;
    private ImageView imgBg;
    private GifImageView gifBg;
    private RelativeLayout rlBg;

    private MyAnimation anim;
    private Intent intent;
    /**
     * Local mute flag. It starts false in initView whatever the system microphone state is, and
     * onClick flips it after every mute tap.
     */
    private boolean isMuted;
    private PrivateContactDBAdapter prvDB;

    public static int canExit = 0;


    /**
     * Each time the screen starts, a screen view named after this class is sent to the analytics
     * tracker.
     */
    @Override
    public void onStart() {
        // Get tracker.
        Tracker t = ((App) getApplication()).getDefaultTracker();
        //Set screen name.
        t.setScreenName(getClass().getSimpleName());
        //Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing);
        // The order matters. prvDB must exist before LoadName queries it, the views must be bound
        // before the theme task styles them, and intent must be read by getData before
        // setNameAndNumber uses it.
        initDB();
        initView();
        changeTheme();
        getData();
        setNameAndNumber();

    }

    private void changeTheme() {
        LoadBackground loadBackground = new LoadBackground();
        loadBackground.execute();
    }

    private void initDB() {
        prvDB = new PrivateContactDBAdapter(this);
    }

    private void setNameAndNumber() {
        // The launching Intent must carry extras with "NUMBER"; if getExtras() returns null this
        // throws a NullPointerException.
        new LoadName().execute(intent.getExtras().getString("NUMBER"));
    }

    private void getData() {
        intent = getIntent();

    }

    private void initView() {
        imgBg = findViewById(R.id.img_bg);
        gifBg = findViewById(R.id.gif_bg);
        rlBg = findViewById(R.id.rl_bg);
        isMuted = false;
        INSTANCE = this;
        anim = new MyAnimation(this);

        tv_name = findViewById(R.id.tv_name);
        tv_number = findViewById(R.id.tv_number);

        btnEndCall = findViewById(R.id.btn_end_call);
        btnPad = findViewById(R.id.btn_pad);
        btnMute = findViewById(R.id.btn_mute);
        btnAddCall = findViewById(R.id.btn_add_call);
        btnSpeaker = findViewById(R.id.btn_speaker);
        btnFacetime = findViewById(R.id.btn_facetime);
        btnContact = findViewById(R.id.btn_contact);

        // btnEndCall is not registered here, so its taps never reach onClick; it has its own
        // handler, btnEndCall(View).
        btnContact.setOnClickListener(this);
        btnPad.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnAddCall.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);
        btnFacetime.setOnClickListener(this);


    }

    /**
     * Plays a bounce on the end-call button and asks CallReceiver.INSTANCE to reject the call;
     * this method does not finish the activity.
     */
    public void btnEndCall(View v) {
        btnEndCall.startAnimation(anim.getScaleBounce());
        CallReceiver.INSTANCE.rejectCall();
    }


    @Override
    public void onClick(View v) {
        // Every tap shakes the tapped view first, including taps that end in the placeholder
        // toast.
        v.startAnimation(anim.getShake());
        switch (v.getId()) {
            case R.id.btn_contact:
                DialogAddContactOutgoing dialog = new DialogAddContactOutgoing(OutgoingActivity.this);
                // The dialog is pre-filled with whatever number text is on screen at that moment.
                dialog.setNumber(tv_number.getText().toString());
                dialog.show();
                break;
            case R.id.btn_mute:
                // Muting switches the audio mode to MODE_IN_CALL before muting the microphone, and
                // unmuting restores MODE_NORMAL. isMuted is flipped after either branch.
                if (!isMuted) {

                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setMicrophoneMute(true);
                    Toast.makeText(INSTANCE, "Slient", Toast.LENGTH_SHORT).show();
                } else {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setMicrophoneMute(false);
                }
                isMuted = !isMuted;
                break;
            case R.id.btn_speaker:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // The speaker toggle reads the current system speakerphone state instead of a
                // local flag, so each tap inverts whatever is on now.
                audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                break;
            // Pad, add-call and facetime buttons land here and only show a placeholder toast.
            default:
                Toast.makeText(INSTANCE, "updating...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called back by the add-contact dialog. A return of 0 from addContact is treated as failure.
     * Either way the private list is refreshed if that fragment exists; if
     * PrivateFragment.INSTANCE is null, the exception is swallowed.
     */
    @Override
    public void addNumber(Contact contact) {
        if (prvDB.addContact(contact) == 0) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Added!", Toast.LENGTH_SHORT).show();
        }
        try {
            PrivateFragment.INSTANCE.resetAdapter();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already hold the static reference; only this screen's own is
        // cleared.
        if (INSTANCE == this) INSTANCE = null;
    }

    public void btnCloseClick(View view) {
        finish();
    }

    /**
     * Public finishing hook that other classes can reach through INSTANCE.
     */
    public void exit()
    {
        finish();
    }

    /**
     * Shows a static background and gives the GIF view a transparent background.
     */
    public void setImage(int id)
    {
        imgBg.setImageDrawable(getResources().getDrawable(id));
        gifBg.setBackgroundResource(R.drawable.bg_transparent);
    }
    /**
     * Blanks the static image with a transparent drawable so the animated GIF in gifBg shows
     * through.
     */
    public void setImageGif(int id)
    {
        imgBg.setImageDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        gifBg.setImageResource(id);
    }
    /**
     * Applies one background drawable to the six control buttons; the end-call button keeps its
     * own look.
     */
    public void setThemeButton(int id)
    {
        btnMute.setBackgroundDrawable(getResources().getDrawable(id));
        btnPad.setBackgroundDrawable(getResources().getDrawable(id));
        btnSpeaker.setBackgroundDrawable(getResources().getDrawable(id));
        btnAddCall.setBackgroundDrawable(getResources().getDrawable(id));
        btnFacetime.setBackgroundDrawable(getResources().getDrawable(id));
        btnContact.setBackgroundDrawable(getResources().getDrawable(id));

    }
    /**
     * Despite the parameter name, id is a resolved color value; callers pass results of getColor.
     */
    public void setTextColor(int id)
    {
        tv_number.setTextColor(id);
        tv_name.setTextColor(id);
    }

    /**
     * doInBackground only calls publishProgress, so all of the view work below runs in
     * onProgressUpdate on the UI thread.
     */
    class LoadBackground extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Maps the theme id to a background. Most cases set only a static image. Yellow-pink
            // also darkens the text, and green-number also restyles the buttons and text. Noel,
            // the heart themes, red light and 21 use GIFs. Forest special and forest normal share
            // bg_theme_5, and unmatched ids get bg_outgoing_call.
            switch (MainActivity.idTheme)
            {
                case DialTheme.THEME_WHITE:
                    setImage(R.drawable.bg_outgoing_iphone);
                    break;
                case DialTheme.THEME_RED:
                    setImage(R.drawable.bg_theme_1);
                    break;
                case DialTheme.THEME_BLACK:
                    setImage(R.drawable.bg_theme_2);
                    break;
                case DialTheme.THEME_HEXAGON:
                    setImage(R.drawable.bg_theme_3);
                    break;
                case DialTheme.THEME_SEVEN_STAR:
                    setImage(R.drawable.bg_theme_4);
                    break;
                case DialTheme.THEME_FOREST_SPECIAL:
                    setImage(R.drawable.bg_theme_5);
                    break;
                case DialTheme.THEME_FOREST_NORMAL:
                    setImage(R.drawable.bg_theme_5);
                    break;
                case DialTheme.THEME_PARIS:
                    setImage(R.drawable.bg_theme_7);
                    break;
                case DialTheme.THEME_RYP:
                    setImage(R.drawable.bg_theme_8);
                    break;
                case DialTheme.THEME_YELLOWPINK_BAR:
                    setImage(R.drawable.bg_theme_9);
                    setTextColor(getResources().getColor(R.color.text_selected_dark));
                    break;
                case DialTheme.THEME_GALAXY:
                    setImage(R.drawable.bg_theme_10);
                    break;
                case DialTheme.THEME_CLOUD_BUTTON:
                    setImage(R.drawable.bg_theme_11);
                    break;
                case DialTheme.THEME_CLOUD:
                    setImage(R.drawable.bg_theme_12);
                    break;
                case DialTheme.THEME_NOEL:
                    setImageGif(R.drawable.bg_theme_13_gif);
                    break;
                case DialTheme.THEME_GREEN_NUMBER:
                    setThemeButton(R.drawable.bg_oval_green);
                    setImage(R.drawable.bg_theme_24);
                    setTextColor(getResources().getColor(R.color.dgreen));
                    break;
                case DialTheme.THEME_BOLIDE:
                    setImage(R.drawable.bg_theme_15);
                    break;
                case DialTheme.THEME_FLOWER:
                    setImage(R.drawable.bg_theme_16);
                    break;
                case DialTheme.THEME_GALAXY_CALL:
                    setImage(R.drawable.bg_theme_17);
                    break;
                case DialTheme.THEME_COLORFUL_HEART:
                    setImageGif(R.drawable.bg_theme_18_gif);
                    break;
                case DialTheme.THEME_BIG_HEART:
                    setImageGif(R.drawable.bg_theme_19_gif);
                    break;
                case DialTheme.THEME_RED_LIGHT:
                    setImageGif(R.drawable.bg_theme_20_gif);
                    break;
                case 21:
                    setImageGif(R.drawable.bg_theme_21_gif);
                    break;
                case DialTheme.THEME_CLOUD_NUMBER:
                    setImage(R.drawable.bg_theme_22);
                    break;
                case DialTheme.THEME_CARTOON:
                    setImage(R.drawable.bg_outgoing_iphone);
                    break;
                default:
                    setImage(R.drawable.bg_outgoing_call);
                    break;
            }

        }
    }

    /**
     * Resolves the caller name off the UI thread, showing the raw number in both fields until the
     * lookup finishes.
     */
    class LoadName extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both fields start with the number, so the name field shows the number when no
            // contact matches.
            tv_number.setText(intent.getExtras().getString("NUMBER"));
            tv_name.setText(intent.getExtras().getString("NUMBER"));
        }

        @Override
        protected String doInBackground(String... params) {
            // Phone contacts are searched first by exact string equality, and the first match
            // wins; the private database is only consulted if none matches. A number found in
            // neither source is returned unchanged.
            List<Contact> list = new ArrayList<>();
            list.addAll(Contact.getPhoneContact(OutgoingActivity.this));
            Contact contact;
            for(int i=0; i < list.size(); i ++)
            {
                contact = list.get(i);
                if(contact.getNumber().equals(params[0]))
                    return contact.getName();
            }

            // The private database is queried twice for a hit: once to test for null, once to read
            // the name.
            if(prvDB.getContactByNumber(params[0]) != null)
                return prvDB.getContactByNumber(params[0]).getName();
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread with either the found name or the number itself.
            tv_name.setText(s);
        }
    }

}
