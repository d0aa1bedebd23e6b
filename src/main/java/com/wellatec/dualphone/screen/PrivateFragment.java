/*
 * Lists the contacts stored in PrivateContactDBAdapter, with a search box, an add button and
 * per-row call, SMS, email and delete actions delivered through IPrivateContactAction. It
 * publishes itself as the static INSTANCE, so OutgoingActivity can call resetAdapter after saving
 * a contact. Adds, deletes and reset reload the whole list from the database. Each search-box
 * change restarts an ALoadSearchPrivate task whose results arrive in postSearch and replace what
 * the adapter shows. changeTheme both styles the app bar and creates the adapter, so it must run
 * before setAdapter.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.adapter.IPrivateContactAction;
import com.wellatec.dualphone.adapter.PrivateContactAdapter;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.widget.BaseFragment;
import com.wellatec.dualphone.widget.DialogAddPrivateContact;
import com.wellatec.dualphone.widget.DialogMessage;
import com.wellatec.dualphone.widget.IAdd;

import java.util.ArrayList;
import java.util.List;

public class PrivateFragment extends BaseFragment implements
        IPrivateContactAction, IAdd, IBackupRestore,ISearchContact, TextWatcher
{
    /**
     * Static handle set in onCreateView and read by other screens to refresh this list.
     */
    public static PrivateFragment INSTANCE;
    private EditText edtSearch;
    private CardView appbar;
    private TextView tvTitle;
    private ImageButton btn_add;
    private DialogAddPrivateContact dialog;
    private DialogMessage dialogMessage;
    private MyAnimation anim;
    private PrivateContactDBAdapter db;
    private RecyclerView rvPrivateContact;
    private List<Contact> list;
    private PrivateContactAdapter adapter;
    private ALoadSearchPrivate aLoadSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_private, container, false);
        INSTANCE = this;
        initView(v);


        return v;
    }

    private void initView(View v) {
        db = new PrivateContactDBAdapter(getContext());
        anim = new MyAnimation(getContext());
        dialog = new DialogAddPrivateContact(this);
        edtSearch = v.findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(this);
        tvTitle = v.findViewById(R.id.tv_title);
        appbar = v.findViewById(R.id.appbar);
        btn_add = v.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactClick();
            }
        });
        rvPrivateContact = v.findViewById(R.id.rv_private_contact);
        rvPrivateContact.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvPrivateContact.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        // initList replaces list with the database result, and it must run before changeTheme,
        // which hands that list to the new adapter.
        initList();
        changeTheme();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                layoutManager.getOrientation());
        // The divider drawable comes from a static MainActivity field. If setting it throws, no
        // divider is added and the list still works.
        try {dividerItemDecoration.setDrawable(MainActivity.dividerDrawable);
            rvPrivateContact.addItemDecoration(dividerItemDecoration);}catch (Exception e){}
        rvPrivateContact.setAdapter(adapter);


    }

    /**
     * A fresh dialog is built on every click; the overload below also pre-fills a number.
     */
    private void addContactClick() {
        btn_add.startAnimation(anim.getScaleBounce());
        dialog = new DialogAddPrivateContact(this);
        dialog.show();
    }
    public void addContactClick(String number)
    {
        btn_add.startAnimation(anim.getScaleBounce());
        dialog = new DialogAddPrivateContact(this);
        dialog.setNumber(number);
        dialog.show();
    }
    /**
     * Asks for confirmation first. On confirm, the row is removed by id, where 0 means failure;
     * success reloads the list, and the dialog is hidden in both cases.
     */
    @Override
    public void delete(final int id, final String name) {
        dialogMessage = new DialogMessage(getContext(), name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.removeContact(id) == 0) {
                    Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                    dialogMessage.hide();
                } else {
                    resetAdapter();
                    Toast.makeText(getContext(), "Removed " + name + "!", Toast.LENGTH_SHORT).show();
                    dialogMessage.hide();
                }
            }
        });
        dialogMessage.show();
    }

    @Override
    public void call(String number) {

        // Null or empty numbers are ignored without placing a call.
        if (number == null || number.length() <= 0)
            return;

        // CallReceiver.callByApp is set to 1 before the call is placed.
        CallReceiver.callByApp = 1;
        // A raw '#' would start a URI fragment and be cut from the number, so it is
        // percent-encoded; for example "*123#" becomes "tel:*123%23".
        if(number.contains("#"))
            number = number.replace("#", "%23");
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public void sms(String number) {
        // Opens the messaging app by MIME type, with the number passed in the "address" extra.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setType("vnd.android-dir/mms-sms");
        i.putExtra("address", number);
        startActivity(i);
    }

    @Override
    public void email(String recipient) {
        if (recipient == null || recipient.length() == 0) {
            Toast.makeText(getContext(), "This contact doesn't have email address",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "mailto:" + recipient;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // If no app handles mailto, the user gets a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No email app", Toast.LENGTH_SHORT).show();
        }
    }

    private void changeTheme() {
        // Light themes (white, yellow-pink, cartoon) get a white, elevated bar with dark text.
        // Cloud and green-number get a flat transparent bar with dark text. Every other theme gets
        // white text and the white row layout.
        switch (MainActivity.idTheme) {
            case DialTheme.THEME_WHITE:
            case DialTheme.THEME_YELLOWPINK_BAR:
            case DialTheme.THEME_CARTOON:
                adapter = new PrivateContactAdapter(this,R.layout.item_private_contact, list);
                setTheme_Appbar(Color.WHITE, Color.BLACK, 1);
                break;
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_GREEN_NUMBER:
                adapter = new PrivateContactAdapter(this,R.layout.item_private_contact, list);
                setTheme_Appbar(Color.TRANSPARENT, Color.BLACK, 0);
                break;
            default:
                setTheme_Appbar(Color.TRANSPARENT, Color.WHITE, 0);
                adapter = new PrivateContactAdapter(this,R.layout.item_private_contact_white, list);
                break;
        }
    }

    /**
     * Only Color.BLACK selects the dark styling; any other colorText value takes the white branch.
     */
    private void setTheme_Appbar(int colorTransparent, int colorText, float elevation) {
        appbar.setBackgroundDrawable(new ColorDrawable(colorTransparent));
        appbar.setCardElevation(elevation);
        if (colorText == Color.BLACK) {
            tvTitle.setTextColor(Color.BLACK);
            btn_add.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black));

            edtSearch.setTextColor(Color.parseColor("#222222"));
            edtSearch.setHintTextColor(Color.parseColor("#cccccc"));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_search);
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            tvTitle.setTextColor(Color.WHITE);
            btn_add.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white));

            edtSearch.setTextColor(Color.parseColor("#ffffff"));
            edtSearch.setHintTextColor(Color.parseColor("#99cccccc"));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_search_white);
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

    }

    private void initList() {
        list = db.getListContact();
    }

    /**
     * Reloads everything from the database, so any search filter currently shown is discarded.
     */
    public void resetAdapter() {
        initList();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addNumber(Contact contact) {
        // A return of 0 from addContact is treated as failure, and the list is refreshed only on
        // success.
        if(db.addContact(contact) == 0)
            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
        else
        {
            resetAdapter();
            Toast.makeText(getContext(), "Added!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called through IBackupRestore; it just reloads the list from the database.
     */
    @Override
    public void reset() {
        resetAdapter();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancels the search still running from the previous keystroke. On the first keystroke
        // aLoadSearch is null, and the resulting exception is swallowed.
        try {
            aLoadSearch.cancel(true);
        } catch (Exception e) {
        }
        aLoadSearch = new ALoadSearchPrivate(this);
        aLoadSearch.execute(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void preSearch() {

    }

    @Override
    public void postSearch(List<Contact> contacts) {
        // The results are copied into a new list before being handed to the adapter, so the
        // adapter never holds the caller's list.
        List<Contact> listT = new ArrayList<>();
        listT.addAll(contacts);
        adapter.setList(listT);
        adapter.notifyDataSetChanged();
    }
}
