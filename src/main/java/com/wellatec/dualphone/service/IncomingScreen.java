/*
 * Shows a full-screen overlay for a ringing call, with the caller's number, a looked-up name and
 * initial, and a background animation chosen from stored theme settings. onCreate builds the
 * overlay once through initView, and each onStartCommand fills in the number, name and background
 * for the call it carries. The answer button tries a different pick-up method for each API level
 * and then removes the overlay; decline hands off to CallReceiver.INSTANCE; close removes the
 * overlay and stops the service. The view, window manager and current number are fields shared by
 * these paths, and removePopup detaches whatever view rootview points to at that moment.
 */
package com.wellatec.dualphone.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.StoreUtils;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.CThemeDBAdapter;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.CallingTheme;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.screen.CThemeDetailActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class IncomingScreen extends Service {
    private ImageView imgBg;
    private TextView tvAvatar, tvName, tvNumber;
    private ImageButton btnClose, btnAnswer, btnDecline;
    private SettingsDBAdapter setDB;
    private PrivateContactDBAdapter prvDB;
    private CThemeDBAdapter ctDB;
    private MyAnimation anim;
    private View rootview;
    private WindowManager windowManager;
    /**
     * Number of the most recent start request, used by the name lookup and by theme selection.
     */
    private String number = "";
    private InComingCallPresenter inComingCallPresenter;
    /**
     * Window settings built once in initView and used when the overlay is added.
     */
    private WindowManager.LayoutParams mWindowsParams;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service only runs when started with an intent.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setDB = new SettingsDBAdapter(this);
        prvDB = new PrivateContactDBAdapter(this);
        ctDB = new CThemeDBAdapter(this);
        anim = new MyAnimation(this);
        Log.e("MYAPPTEST: ", "SERVICE CREATED");
        // Runs once per service instance, so later starts reuse the same overlay and only update
        // its contents.
        initView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the service brings no intent, and no call to show.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A missing NUMBER extra becomes the text "null", because concatenating null with ""
        // produces that string.
        number = "" + intent.getStringExtra("NUMBER");
        if (tvNumber != null) {
            tvNumber.setText(number);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getContactDisplayNameByNumber(number);
        }
        // May remove the overlay and stop the service when no theme applies, so it runs after the
        // text fields are filled.
        checkTheme();
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void initView() {
        inComingCallPresenter = new InComingCallPresenter(this);
        // Full-screen window whose type depends on the API level: TYPE_SYSTEM_ERROR before O,
        // TYPE_APPLICATION_OVERLAY from O on, which is the overlay type apps may use there. The
        // flags show it over the lock screen and wake the screen. FLAG_NOT_FOCUSABLE leaves key
        // input to the windows behind it.
        mWindowsParams = new WindowManager.LayoutParams
                (WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // No parent is given, so the view gets its layout params from the window manager when it
        // is added.
        rootview = inflater.inflate(R.layout.service_incoming, null, false);
        imgBg = rootview.findViewById(R.id.img_bg);
        tvAvatar = rootview.findViewById(R.id.tv_avt);
        tvName = rootview.findViewById(R.id.tv_name);
        tvNumber = rootview.findViewById(R.id.tv_number);
        btnClose = rootview.findViewById(R.id.btn_close_call);
        btnAnswer = rootview.findViewById(R.id.btn_answer_call);
        btnDecline = rootview.findViewById(R.id.btn_decline_call);
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAnswer.startAnimation(anim.getScaleBounce());
                answerCall();
                // Waits 500 ms after starting the answer before removing the overlay and stopping,
                // which leaves the bounce animation time to play.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removePopup();
                        stopSelf();
                    }
                }, 500);
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnDecline.startAnimation(anim.getScaleBounce());
                // Rejection is delegated to the shared CallReceiver instance; this listener itself
                // neither removes the overlay nor stops the service.
                CallReceiver.INSTANCE.rejectCall();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePopup();
                stopSelf();
            }
        });
        // The views exist either way and later code still fills them, but the window is added only
        // when StoreUtils.checkOverlayPermission returns true.
        if (StoreUtils.checkOverlayPermission(IncomingScreen.this)) {
            windowManager.addView(rootview, mWindowsParams);
        }
    }

    /**
     * Picks a pick-up method by API level: TelecomManager from O on; from Lollipop up to O, a
     * media-session headset event followed by reflection and broadcasts; before Lollipop, a shell
     * key event with a broadcast fallback.
     */
    public void answerCall() {
        boolean paused = false;

        // On devices whose Build.MANUFACTURER matches the name checked here (ignoring case) and
        // with no wired headset, a fake headset plug is sent first. The API-level path below still
        // runs after that.
        if ("HTC".equalsIgnoreCase(Build.MANUFACTURER) && !((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn()) {
            paused = true;
        }

        if (paused) {
            broadcastHeadsetConnected(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                // Without ANSWER_PHONE_CALLS nothing is attempted and no error is raised, so the
                // call keeps ringing.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                    telecomManager.acceptRingingCall();
                }
            } catch (Exception error) {
                // A failure stops the service at once, and the answer button's delayed task also
                // calls stopSelf later.
                stopSelf();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendHeadsetHookLollipop();
        } else {
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        try {
                            Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
                        } catch (IOException ioe) {
                            Intent buttonDown = new Intent("android.intent.action.MEDIA_BUTTON").putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            Intent buttonUp = new Intent("android.intent.action.MEDIA_BUTTON").putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
                            sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
                        }
                    } catch (Exception error) {
                        Log.e("MYAPPERR: ", "answerCall-" + error.toString());
                    }
                }
            })).start();
        }
    }

    /**
     * Sends a headset-hook release to the telecom media session, if one is active, and then always
     * goes on to answer().
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void sendHeadsetHookLollipop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            try {
                // getActiveSessions needs this component to be an enabled notification listener;
                // otherwise it throws a SecurityException, which the catch below logs.
                List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationReceiverService.class));

                for (MediaController mediaController : mediaControllerList) {

                    // Only the session owned by the platform telecom package gets the event, and
                    // the loop ends at the first match.
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        break;
                    }
                }
            } catch (Exception error) {
                Log.e("MYAPPERR: ", "sendHeadsetHookLollipop-" + error.toString());
            } finally {
                // In finally, so the reflection and broadcast attempts run whether a session was
                // found or an exception occurred.
                answer();
            }
        }
    }

    /**
     * Tries the reflection route and then, in finally, always sends the headset broadcasts as
     * well.
     */
    private void answer() {
        try {
            answerCallAidl();
            Log.e("MYAPPTEST: ", "GOTO CALLAIDL");
        } catch (Exception error) {
            error.printStackTrace();
            Log.e("MYAPPERROR: ", "ERROR WHEN ANSWER 1");
        } finally {
            answerPhoneHeadsethook();
        }
    }

    private void answerPhoneHeadsethook() {
        // Simulate a press of the headset button to pick up the call
        Intent buttonDown = new Intent("android.intent.action.MEDIA_BUTTON");
        buttonDown.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Only receivers holding CALL_PRIVILEGED get this ordered broadcast; down is sent before
        // up so the pair reads as one complete press.
        sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
        Intent buttonUp = new Intent("android.intent.action.MEDIA_BUTTON");
        buttonUp.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }

    // Answers through the hidden ITelephony interface obtained by reflection
    private void answerCallAidl() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Class.forName on the runtime class name gives that same class, and getDeclaredMethod
            // finds only methods declared directly in it, not inherited ones.
            Class c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // Needed because getITelephony is not public; any failure in this chain is logged and
            // swallowed.
            m.setAccessible(true);
            com.android.internal.telephony.ITelephony telephonyService = (com.android.internal.telephony.ITelephony) m.invoke(telephonyManager);
            telephonyService.answerRingingCall();
            Log.e("MYAPPERROR: ", "CROSS AIDL");
        } catch (Exception e) {
            Log.e("MYAPPERROR: ", e.toString());
        }
    }

    // Pretends a wired headset was plugged in before answering
    private void broadcastHeadsetConnected(boolean connected) {

        Intent i = new Intent("android.intent.action.HEADSET_PLUG");
        // Only receivers registered at runtime get this broadcast; manifest-declared receivers are
        // skipped.
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        // In HEADSET_PLUG, state 1 means plugged in and 0 means unplugged.
        i.putExtra("state", connected ? 1 : 0);
        i.putExtra("name", "mysms");
        try {
            // A failure to send is ignored; finally still answers through the presenter and
            // replaces the overlay.
            sendOrderedBroadcast(i, null);
        } catch (Exception e) {
        } finally {
            inComingCallPresenter.answerCall();
            fixHTCanswer();
        }
    }

    /**
     * Removes the call overlay and adds a zero-size window from layout_fix in its place. rootview
     * now refers to this new view, so any later removePopup removes it rather than the call
     * screen.
     */
    private void fixHTCanswer() {
        removePopup();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootview = inflater.inflate(R.layout.layout_fix, null);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        windowManager.addView(rootview, params);
    }

    @SuppressLint("InlinedApi")
    public void getContactDisplayNameByNumber(String number) {
        // Looks the number up with the contacts PhoneLookup filter URI. name starts as the number
        // itself, so it stays the number when there is no match or the query fails.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = number;
        String[] projection = new String[]{
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        try {
            Cursor contactLookup = getContentResolver().query(uri, projection, null, null, null);
            if (contactLookup != null) {
                try {
                    if (contactLookup.moveToFirst()) {
                        name = contactLookup.getString(0);
                        Log.d("MYAPPTEST", contactLookup.getString(1));
                    }
                } finally {
                    contactLookup.close();
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        if (tvName != null) {
            tvName.setText(name);
        }
        // An entry in the private contacts table overrides the name from the system contacts.
        if (prvDB.getContactByNumber(number) != null) {
            tvName.setText(prvDB.getContactByNumber(number).getName());
        }
        // The avatar is the first letter of the shown name, upper-cased: "john smith" gives "J". A
        // name with no letter, such as "+1 555", leaves the avatar unchanged. Only an empty name
        // falls back to the first character of the number, and an empty number sets nothing.
        if (tvName.getText().toString().length() != 0) {
            for (int i = 0; i < tvName.getText().length(); i++) {
                char a = tvName.getText().charAt(i);
                if (Character.isLetter(a)) {
                    tvAvatar.setText(Character.toUpperCase(a) + "");
                    return;
                }
            }
        } else if (!number.isEmpty()) {
            tvAvatar.setText(number.substring(0, 1));
        }
    }

    @Override
    public void onDestroy() {
        Log.e("MYAPPTESTSV: ", "DESTROY");
        super.onDestroy();
        // Detaches the overlay so no window stays on screen after the service ends.
        removePopup();
    }

    /**
     * removeView throws when the view is not attached, for example when it was never added or was
     * already removed. The catch swallows that, so calling this more than once does nothing
     * further.
     */
    public void removePopup() {
        try {
            if (rootview != null) {
                if (windowManager != null) {
                    windowManager.removeView(rootview);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the background. With no matching contact and a global theme id below 0, the screen
     * closes. With no contact, or a contact whose accepted theme is -1, the global theme is used
     * if it is above -1. Otherwise the contact's own theme is used. Example: a known contact with
     * accepted theme -1 and global -1 keeps the overlay but sets no background.
     */
    private void checkTheme() {
        Contact contact = Contact.getContactByNumber(this, number);
        if (contact == null && setDB.getCallingTheme() < 0) {
            removePopup();
            stopSelf();
            return;
        }
        if (contact == null || setDB.getAcceptedTheme(contact.getNumber()) == -1) {
            if (setDB.getCallingTheme() > -1) {
                CallingTheme cTheme = ctDB.getTheme(setDB.getCallingTheme());
                if (cTheme != null) {
                    try {
                        // GifDrawable reads the file as an animated GIF and throws IOException
                        // when it cannot. The fallback loads the same path through Glide, with a
                        // transparent placeholder and error image and a fixed 216 by 384 size.
                        GifDrawable gifDrawable = new GifDrawable(CThemeDetailActivity.PATH_DIR + File.separator + cTheme.getImage());
                        imgBg.setImageDrawable(gifDrawable);
                    } catch (IOException ioe) {
                        Glide.with(this)
                                .load(CThemeDetailActivity.PATH_DIR + File.separator + cTheme.getImage())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.bg_transparent)
                                        .error(R.drawable.bg_transparent)
                                        .override(216, 384))
                                .into(imgBg);
                    }
                }
            }
        } else {
            // Per-contact theme, loaded the same way as the global theme: GIF first, then Glide.
            CallingTheme cTheme = ctDB.getTheme(setDB.getAcceptedTheme(contact.getNumber()));
            if (cTheme != null) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(CThemeDetailActivity.PATH_DIR + File.separator + cTheme.getImage());
                    imgBg.setImageDrawable(gifDrawable);
                } catch (IOException ioe) {
                    Log.e("MYAPPERROR: ", "LOAD IMAGE CALLING FAILED");
                    Glide.with(this)
                            .load(CThemeDetailActivity.PATH_DIR + File.separator + cTheme.getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.bg_transparent)
                                    .error(R.drawable.bg_transparent)
                                    .override(216, 384))
                            .into(imgBg);
                }
            }
        }
    }

}
