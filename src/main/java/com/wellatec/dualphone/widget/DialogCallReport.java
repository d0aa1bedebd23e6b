/*
 * Builds a post-call report dialog from the most recent call-log row that CallReceiver leaves in a
 * static cursor. The constructor reads that row, resolves the caller's name from the system
 * contacts and the private-contact database, styles the dialog as an ended or missed call, and
 * fills in number, time, title and duration. Its buttons close the report, call back or open
 * messaging, and each path also closes the CallReportActivity held in its static INSTANCE field,
 * which therefore must be set while this dialog is alive.
 */
package com.wellatec.dualphone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.ads.MyAdmobController;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.screen.CallReportActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DialogCallReport implements View.OnClickListener {
    private AlertDialog dialog;

    /**
     * Display styles chosen from the call-log type: ended calls show the duration, missed calls
     * hide it.
     */
    public static final int CALLTYPE_CALLED = 0;
    public static final int CALLTYPE_MISSED = 1;

    /**
     * Stays CALLTYPE_CALLED when the cursor is null or empty, so a missing log row shows as an
     * ended call.
     */
    private int calltype = CALLTYPE_CALLED;

    private TextView tvNumber, tvName, tvTitle, tvDurations, tvTime;

    private RelativeLayout rlTop;

    private String number;

    private ImageView btnClose, btnCall, imgReport, btnMessenger;
    private Context context;

    private String callTitle = "";
    /**
     * Defaults to the construction time when no call-log row is read.
     */
    private Date calldate = new Date();
    private String callduration = "";

    private String phname = "";


    private PrivateContactDBAdapter prvDB;

    public DialogCallReport(final Context context) {
        this.context = context;
        // The database adapter must exist before getLastCallDetails, which looks up names in it.
        prvDB = new PrivateContactDBAdapter(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mview = LayoutInflater.from(context).inflate(R.layout.dialog_call_report, null);
        // Runs first so number, calltype, title, date and duration are set before the views are
        // styled and filled below.
        getLastCallDetails();
        initView(mview);
        // Needs the views bound by initView, which it recolours and may hide.
        initType(calltype);
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);

        tvNumber.setText(number);
        tvTime.setText("Today (" + sdf.format(calldate) + ")");
        tvTitle.setText(callTitle);
        tvDurations.setText("Durations: " + getTimefromseconds(callduration));
        tvName.setText(getContactName(number));

        MyAdmobController.intBigBannerAds(mview);

        builder.setView(mview);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside touches fire this, but hide() uses dismiss, which does not, so
        // the close button hides the activity itself.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                CallReportActivity.INSTANCE.hide();
            }
        });

    }

    private void initType(int calltype) {
        switch (calltype) {
            case CALLTYPE_CALLED:
                imgReport.setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_banner_endcall));
                rlTop.setBackgroundColor(context.getResources().getColor(R.color.color_report_callend));
                break;
            case CALLTYPE_MISSED:
                rlTop.setBackgroundColor(context.getResources().getColor(R.color.color_report_missed));
                imgReport.setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_banner_missed));
                tvDurations.setVisibility(View.GONE);
                break;

        }
    }

    private void initView(View v) {
        tvTitle = v.findViewById(R.id.tv_title);
        tvName = v.findViewById(R.id.tv_name);
        tvNumber = v.findViewById(R.id.tv_number);
        tvDurations = v.findViewById(R.id.tv_durations);
        tvTime = v.findViewById(R.id.tv_time);
        rlTop = v.findViewById(R.id.rl_top);
        imgReport = v.findViewById(R.id.img_report);

        btnClose = v.findViewById(R.id.btn_close);
        btnCall = v.findViewById(R.id.btn_call);
        btnMessenger = v.findViewById(R.id.btn_messenger);
        btnClose.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnMessenger.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                hide();
                CallReportActivity.INSTANCE.hide();
                break;
            case R.id.btn_call:
                call(number);
                hide();
                CallReportActivity.INSTANCE.finish();
                break;
            case R.id.btn_messenger:
                sms(number);
                hide();
                CallReportActivity.INSTANCE.finish();
                break;
        }
    }

    private void call(String num) {
        // With no call found in the log there is no number to call back.
        if (num == null) return;
        CallReceiver.callByApp = 1;
        // A raw '#' would start a URI fragment and cut the dialled string, so it is
        // percent-encoded: *123# becomes *123%23.
        num = num.replace("#", "%23");
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + num));
        context.startActivity(callIntent);
    }

    private void sms(String num){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address",num);
        context.startActivity(intent);
    }


    /**
     * Reads columns by position: 1 number, 2 call type, 3 duration in seconds, 4 date in epoch
     * milliseconds, which must match the projection of the cursor CallReceiver built. The shared
     * cursor is closed after a successful read, so it cannot be read again.
     */
    private void getLastCallDetails() {
        try {
            Cursor managedCursor = CallReceiver.lastCallLogCursor;
            if (managedCursor != null && managedCursor.moveToFirst()) {

                number = managedCursor.getString(1);
                int typeOfCall = Integer.parseInt(managedCursor.getString(2));
                phname = getContactName(number);

                // Incoming, outgoing and any other type all render as an ended call; only
                // MISSED_TYPE switches to the missed style.
                switch (typeOfCall) {
                    case CallLog.Calls.INCOMING_TYPE:

                        callTitle = "Call Ended";
                        calltype = CALLTYPE_CALLED;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callTitle = "Call Ended";
                        calltype = CALLTYPE_CALLED;

                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        callTitle = "Missed call";
                        calltype = CALLTYPE_MISSED;
                        break;
                    default:
                        callTitle = "Call Ended";
                        calltype = CALLTYPE_CALLED;
                }
                String d = managedCursor.getString(4);
                calldate = new Date(Long.valueOf(d));
                callduration = managedCursor.getString(3);
                managedCursor.close();
            }
        } catch (SecurityException e) {
            // Only a missing permission is caught; the fields keep their defaults and number stays
            // null, which call() guards against.
            Log.e("Security Exception", "User denied call log permission");
        }
    }

    /**
     * Splits a seconds count into hh:mm:ss, dropping the hour part when it is zero: 3725 gives 1
     * h, 2 min, 5 s, so 01:02:05, and 125 gives 02:05. Empty, non-numeric or null input fails the
     * parse and yields 00:00.
     */
    @SuppressLint("DefaultLocale")
    private String getTimefromseconds(String seconds) {
        try {
            Long totalSeconds = Long.parseLong(seconds);
            int hours = (int) (totalSeconds / (60 * 60));
            int minutes = (int) ((totalSeconds % (60 * 60)) / (60));
            int second = (int) (totalSeconds % (60));
            if (hours > 0) {
                return String.format("%02d:%02d:%02d", hours, minutes, second);
            } else {
                return String.format("%02d:%02d", minutes, second);
            }
        } catch (Exception ex) {
            return "00:00";
        }
    }

    /**
     * Uses the number field, not the phone argument, as the fallback; a system contact match
     * replaces it and a private-database entry then overrides that, so private names win. Any
     * exception returns whatever was found up to that point.
     */
    private String getContactName(String phone) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = number;
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
                cursor.close();
            }
            if (prvDB.getContactByNumber(phone)!=null){
                contactName = prvDB.getContactByNumber(phone).getName();
            }
        }
        catch (Exception e){
        }

        return contactName;
    }
}
