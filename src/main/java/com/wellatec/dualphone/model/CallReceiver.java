package com.wellatec.dualphone.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.database.BlockNumberDBAdapter;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.screen.CallReportActivity;
import com.wellatec.dualphone.screen.FullAdsActivity;
import com.wellatec.dualphone.screen.OutgoingActivity;
import com.wellatec.dualphone.service.IncomingScreen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Taken from the current broadcast; rejectCall and the posted runnables read the context from
     * this field.
     */
    private Context context;
    /**
     * Static so that a broadcast for a later state can pass the same intent to stopService in
     * endCallAction.
     */
    public static Intent iService;
    /**
     * Only the value 1 makes the off-hook branch open OutgoingActivity; endCallAction resets it to
     * 0.
     */
    static public int callByApp = 0;
    private PrivateContactDBAdapter prvDB;
    private BlockNumberDBAdapter blkDB;
    private SettingsDBAdapter setDB;
    /**
     * Overwritten by each broadcast that carries a number; the delayed call-log deletion reads it
     * two seconds later, not at scheduling time.
     */
    public static String number;
    private SharedPreferences sharePre;
    /**
     * Holds at most one row, the newest call-log entry, with columns name, number, type, duration
     * and date in that order, so index 2 is the call type.
     */
    public static Cursor lastCallLogCursor;
    Handler callActionHandler = new Handler();
    public static CallReceiver INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        INSTANCE = this;
        this.context = context;

        // Adapters and preferences are opened before the state check because the ringing branch
        // needs both the block list and the saved calling theme.
        initDatabase();
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // A blocked number is rejected and the broadcast ends before the calling theme is
        // consulted.
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) ) {
            number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // The block-list check runs before the null check, so isBlocked receives null when the
            // caller's number is hidden.
            if (blkDB.isBlocked(number)) {
                rejectCall();
                return ;
            }
            if (number == null) {
                return ;
            }

            // -1 means no calling theme has been saved, and the broadcast then ends without
            // starting IncomingScreen.
            int callingTheme = sharePre.getInt("CALLINGTHEME", -1);
            if (callingTheme == -1) {
                return ;
            }

            iService = new Intent(context, IncomingScreen.class);

            iService.putExtra("NUMBER", number);

            // A failure to start the service is swallowed, and the call goes on without the themed
            // screen.
            try{
                context.startService(iService);
            } catch (Exception e){

            }
        }
        else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (number != null) {
                if (callByApp == 1) {
                    // Even with zero delay the runnable is posted, so OutgoingActivity starts
                    // after onReceive returns rather than inside it.
                    callActionHandler.postDelayed(runRingingActivity, 0);
                }
            }
        }
        else {
            // Every state other than ringing and off-hook lands here. The report screen is
            // scheduled only when the broadcast carries a number, while the deletion and teardown
            // below always run.
            if (intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) {
                number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Handler handler = new Handler();
                // After 500 ms the newest call-log row decides which screen opens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initCallLogCursor();

                        if (lastCallLogCursor!= null && lastCallLogCursor.getCount() > 0) {
                            lastCallLogCursor.moveToFirst();
                            String dir = lastCallLogCursor.getString(2);
                            // The type column is read as a string and parsed. Any type other than
                            // MISSED_TYPE opens FullAdsActivity, and a missed call opens
                            // CallReportActivity.
                            if (Integer.parseInt(dir) != CallLog.Calls.MISSED_TYPE) {
                                Intent reportActivity = new Intent(context, FullAdsActivity.class);
                                reportActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                reportActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // When MainActivity is not active, CLEAR_TASK also empties the
                                // task, so the opened screen stands alone in it.
                                if (MainActivity.isActive == false) {
                                    reportActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }

                                context.startActivity(reportActivity);
                            } else {
                                Intent reportActivity = new Intent(context, CallReportActivity.class);
                                reportActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                reportActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                if (MainActivity.isActive == false) {
                                    reportActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }

                                context.startActivity(reportActivity);
                            }
                        }
                    }
                } , 500);
            }
            // The deletion fires at 2000 ms, after the 500 ms report read. It uses whatever the
            // static number holds at that moment.
            waitForDeleteCallog(2000);
            // Runs at once, before either delayed task.
            endCallAction(context);
        }
    }

    Runnable r;

    /**
     * Schedules deleteCallLog for the static number after duration milliseconds, on a new handler
     * bound to the calling thread.
     */
    private void waitForDeleteCallog(int duration) {

        Handler handler = new Handler();
        r = new Runnable() {
            @Override
            public void run() {
                deleteCallLog(CallReceiver.number);
                handler.removeCallbacks(r);
            }
        };
        handler.postDelayed(r, duration);
     }

    /**
     * Runs on every broadcast and creates new adapters and a fresh preferences handle each time.
     */
    private void initDatabase() {
        prvDB = new PrivateContactDBAdapter(context);
        blkDB = new BlockNumberDBAdapter(context);
        setDB = new SettingsDBAdapter(context);
        sharePre = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private  void initCallLogCursor() {
        Uri contacts = CallLog.Calls.CONTENT_URI;
        String[] projection = new String[] { CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DURATION, CallLog.Calls.DATE };
        // The sort string appends "limit 1" after DATE DESC, so only the newest row comes back,
        // provided the provider passes the sort text into its SQL.
        lastCallLogCursor = context.getContentResolver().query(contacts, projection, null, null, CallLog.Calls.DATE + " DESC limit 1;");
    }

    /**
     * Removes every call-log row whose number equals phone exactly, but only when phone is
     * non-null and PrivateContactDBAdapter marks it private.
     */
    private void deleteCallLog(String phone) {
        if (phone != null && prvDB.isPrivate(phone)) {
            Uri CALLOG_URI = Uri.parse("content://call_log/calls");
            context.getContentResolver().delete(CALLOG_URI, CallLog.Calls.NUMBER + "=?", new String[]{phone});
        }
    }

    /**
     * Ends the ringing call through the hidden ITelephony interface, obtained by invoking
     * TelephonyManager's private getITelephony method through reflection. Each reflection or
     * remote failure is printed and swallowed, so a failed attempt leaves the call ringing.
     */
    public void rejectCall() {
        ITelephony telephonyService;
        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephonyService = (ITelephony) m.invoke(telephony);
            // The ringer is silenced first and the call is ended afterwards.
            telephonyService.silenceRinger();
            telephonyService.endCall();


        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted on off-hook for app-placed calls. It attaches the number only when one is known.
     */
    Runnable runRingingActivity = new Runnable() {
        public void run() {
            Intent intentCall = new Intent(context, OutgoingActivity.class);
            intentCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(number != null){
                intentCall.putExtra("NUMBER", number);
            }
            context.startActivity(intentCall);
        }
    };


    /**
     * Each step sits in its own try, so a null INSTANCE or a failure in one step does not skip the
     * others. callByApp is reset between them in every case.
     */
    private void endCallAction(Context context) {
        try{
            OutgoingActivity.INSTANCE.exit();
        } catch(Exception ex){

        }

        callByApp = 0;

        try{
            CallReportActivity.INSTANCE.hide();
        } catch (Exception ex){

        }

        try{
            // A null iService, when no ringing broadcast has set it, may throw here and is
            // ignored.
            context.stopService(iService);
        } catch (Exception ex){

        }
    }
}
