/*
 * Shows the phone's contacts in a list with a search box, in colours that follow the current dial
 * theme. initView starts ALoadListContact, which reports back through preLoadListContact,
 * onLoadListContact and postLoadListContact. Each batch is added to the static listContact. When
 * loading ends, changeTheme builds the adapter, the list is bound, and any text already typed is
 * searched. Each change in the search box cancels the last ALoadSearch and starts a new one, whose
 * results come back through preSearch and postSearch. The adapter sends row actions back through
 * call, sms and email.
 */
package com.wellatec.dualphone.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.adapter.IContactAction;
import com.wellatec.dualphone.adapter.PhoneContactAdapter;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements IContactAction, TextWatcher, ISearchContact, ILoadListContact {

    private PhoneContactAdapter adapter;
    /**
     * Static, so one list is shared by every instance; each initView replaces it with a new empty
     * list. It stays the full, unfiltered list, so clearing the search can show it again without
     * reloading.
     */
    public static List<Contact> listContact;
    private RelativeLayout rlLoading;
    private ALoadListContact aLoadListContact;
    private RecyclerView rvPhoneContact;
    private EditText edtSearch;
    private ALoadSearch aLoadSearch;
    private CardView appbar;
    private TextView tvTitle;
    /**
     * Copied from MainActivity.idTheme when the view is built, so a later theme change only shows
     * here once the view is created again.
     */
    private int idTheme;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        initView(view);


        return view;
    }

    private void initView(View view) {
        rlLoading = view.findViewById(R.id.rl_loading);
        idTheme = MainActivity.idTheme;
        // Made before the load starts, because onLoadListContact appends to this list and would
        // fail on null.
        listContact = new ArrayList<>();
        aLoadListContact = new ALoadListContact(this);
        aLoadListContact.execute();
        appbar = view.findViewById(R.id.appbar);
        tvTitle = view.findViewById(R.id.tv_title);
        rvPhoneContact = view.findViewById(R.id.rv_phone_contact);
        edtSearch = view.findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(this);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relayout of the whole view.
        rvPhoneContact.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvPhoneContact.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        // The divider drawable comes from MainActivity, so every list using it shares that one
        // drawable.
        divider.setDrawable(MainActivity.dividerDrawable);
        rvPhoneContact.addItemDecoration(divider);
    }


    /**
     * Picks the row layout and app bar style for idTheme and creates the adapter, so it must run
     * before setAdapter. For example, THEME_CLOUD gives item_phone_contact with a transparent,
     * flat bar and black text. Any id not listed, such as THEME_BLACK, falls to the default: the
     * white row layout and white text.
     */
    private void changeTheme(){
        switch (idTheme){
            case DialTheme.THEME_WHITE:
            case DialTheme.THEME_YELLOWPINK_BAR:
            case DialTheme.THEME_CARTOON:
                adapter = new PhoneContactAdapter(this, R.layout.item_phone_contact, listContact);
                setTheme_Appbar(Color.WHITE, Color.BLACK, 1);
                break;
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_GREEN_NUMBER:
                adapter = new PhoneContactAdapter(this, R.layout.item_phone_contact, listContact);
                setTheme_Appbar(Color.TRANSPARENT, Color.BLACK, 0);
                break;
            default:
                adapter = new PhoneContactAdapter(this, R.layout.item_phone_contact_white, listContact);
                setTheme_Appbar(Color.TRANSPARENT, Color.WHITE, 0);
                break;
        }
    }

    /**
     * Only Color.BLACK selects the dark-text branch; any other textColor gets the white style. The
     * dp value is passed to setCardElevation as is, and that method reads it as pixels.
     */
    private void setTheme_Appbar(int color, int textColor, float dp){


        appbar.setBackgroundDrawable(new ColorDrawable(color));
        appbar.setCardElevation(dp);
        if (textColor == Color.BLACK) {
            tvTitle.setTextColor(Color.BLACK);

            edtSearch.setTextColor(Color.parseColor("#222222"));
            edtSearch.setHintTextColor(Color.parseColor("#cccccc"));
            Drawable search_drawable = getResources().getDrawable(R.drawable.ic_search);

            // Puts the search icon at the right end of the box at its intrinsic size, replacing
            // any compound drawables set before.
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, search_drawable, null);
        }
        else {
            tvTitle.setTextColor(Color.WHITE);

            edtSearch.setTextColor(Color.parseColor("#ffffff"));
            // An ARGB colour whose 0x99 alpha makes the hint a partly transparent light grey over
            // the dark background.
            edtSearch.setHintTextColor(Color.parseColor("#99cccccc"));
            Drawable search_drawable = getResources().getDrawable(R.drawable.ic_search_white);

            edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, search_drawable, null);
        }
    }

    @Override
    public void call(String phone) {
        if (phone != null && phone.length() > 0) {
            CallReceiver.callByApp = 1;
            phone = phone.replace("#", "%23");
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            getContext().startActivity(callIntent);
        }

    }

    @Override
    public void sms(String sms) {
        // Opens the messaging screen through the legacy mms-sms type, with the number in the
        // "address" extra.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", sms);
        getContext().startActivity(smsIntent);
    }

    @Override
    public void email(String mail) {
        // A null or empty address shows a toast instead. A mailto: URI with ACTION_SENDTO limits
        // the choice to email apps, and when none exists the toast says so.
        if (mail != null && mail.length() != 0) {
            Uri uri = Uri.parse("mailto:" + mail);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                getContext().startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "No email app", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "This contact doesn't have email address", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The search does nothing until the first load has built the adapter; that load then
        // runs the search in the box itself.
        if (listContact == null || adapter == null) return;

        try {
            // On the first search aLoadSearch is still null, so the cancel throws and the empty
            // catch absorbs it. Later, a search still running is cancelled so older results do not
            // overwrite newer ones.
            aLoadSearch.cancel(true);
        } catch (Exception e) {
        }
        // Clearing the field restores the full list at once without starting a task.
        if (s.length() == 0) {
            rlLoading.setVisibility(View.GONE);
            adapter.setList(listContact);
            adapter.notifyDataSetChanged();
            return;
        }

        // A task is made for each change, since one task object can only be executed once.
        aLoadSearch = new ALoadSearch(this);
        aLoadSearch.execute(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void preSearch() {
        rlLoading.setVisibility(View.VISIBLE);

    }

    @Override
    public void postSearch(List<Contact> contacts) {
        // The results are copied into a new list before the adapter gets them, so listContact is
        // never replaced and can still be restored.
        List<Contact> tmp = new ArrayList<>();
        tmp.addAll(contacts);
        adapter.setList(tmp);
        adapter.notifyDataSetChanged();
        rlLoading.setVisibility(View.GONE);
    }

    @Override
    public void preLoadListContact() {
        rlLoading.setVisibility(View.VISIBLE);
        // A clickable overlay takes the taps, so nothing under it can be touched while loading.
        rlLoading.setClickable(true);
    }

    @Override
    public void onLoadListContact(List<Contact> contacts) {
        // Only adds to the list; the adapter does not exist yet, so there is nothing to notify.
        listContact.addAll(contacts);
    }

    @Override
    public void postLoadListContact(List<Contact> contacts) {
        rlLoading.setVisibility(View.GONE);
        rlLoading.setClickable(false);
        // The contacts argument is not used; the adapter is built from listContact, which
        // onLoadListContact has filled.
        changeTheme();
        rvPhoneContact.setAdapter(adapter);
        // A search typed while loading runs now, on the loaded list.
        onTextChanged(edtSearch.getText(), 0, 0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running for this view is dropped, so it neither adds its contacts to the
        // next view's list a second time nor reaches views that are gone.
        aLoadListContact.cancel(true);
    }


}
