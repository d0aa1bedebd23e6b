/*
 * Runs the dialer screen: a themed number pad types digits into a text field, each edit starts a
 * background search of saved numbers, and the matches appear in a horizontal strip the user can
 * tap to fill the field. onCreateView picks a layout for the current theme, loads contacts with
 * initData, and wires the views with initView, where checkTheme styles the controls and builds the
 * key list the keypad adapter shows. The TextWatcher callbacks feed the IALoadingFind callbacks
 * (preLoad, load, postLoad), which share listContactForFind and update searchAdapter. The call,
 * backspace, edit and add-contact buttons act on the current text of edtNumber.
 */
package com.wellatec.dualphone.screen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.adapter.INumberClick;
import com.wellatec.dualphone.adapter.KeyboardAdapter;
import com.wellatec.dualphone.adapter.NumberSearchAdapter;
import com.wellatec.dualphone.animation.MyAnimation;
import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.model.ALoadingFind;
import com.wellatec.dualphone.model.CallReceiver;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.model.IALoadingFind;
import com.wellatec.dualphone.model.ListKey;
import com.wellatec.dualphone.model.NumberKeyboard;
import com.wellatec.dualphone.widget.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own key-click listener, text watcher, search callback and search-result chooser, so
 * the adapters and the ALoadingFind task all call back into this one instance.
 */
public class DialFragment extends BaseFragment implements INumberClick, TextWatcher, IALoadingFind, IChooseNumberSearch {
    private EditText edtNumber;
    private KeyboardAdapter keyboardAdapter;
    private RecyclerView rvContact;
    private RecyclerView rvKeyboard;
    /**
     * Keypad entries; checkTheme assigns it, and the KeyboardAdapter is built from it, so it must
     * be set before that adapter is created.
     */
    private List<NumberKeyboard> list;
    private NumberSearchAdapter searchAdapter;
    /**
     * Starts empty and only seeds the search adapter; later results reach the adapter through
     * setList rather than through this field.
     */
    private List<Contact> listSearch;
    /**
     * Replaced with a new instance on every non-empty text change, after the previous one has been
     * cancelled.
     */
    private ALoadingFind aLoadingFind;
    private ImageButton btn_call, btn_backspace, btn_edit, btn_add_contact;
    private RelativeLayout rlBg, rlAdd;
    private CardView appbar;
    private TextView tvTitle;
    private PrivateContactDBAdapter prvDB;
    private Button btn_add_contact_search;
    /**
     * Phone contacts sorted by number as strings; it is filled once per view creation in initData.
     */
    private List<Contact> listContact;
    /**
     * Search source: private contacts first, then the sorted phone contacts. Entries are not
     * de-duplicated, so a number stored in both places matches twice.
     */
    private List<Contact> listContactForFind;
    private MyAnimation anim;

    /**
     * Layout resource for search result items, shared by every instance; initView reads it once,
     * so a change made later does not reach an adapter that already exists.
     */
    public static int layoutSearch;

    /**
     * Every branch runs the same initData then initView pair; only the inflated layout differs,
     * and several themes share fragment_dial_theme_6 or fragment_dial_theme_12. Themes without a
     * case, including THEME_WHITE, get fragment_dial here, while checkTheme still styles them by
     * their own case. initDB runs first because initData, through initListForFind, reads from
     * prvDB.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate fragment layout
        View myView = null;

        initDB();

        switch (MainActivity.idTheme) {
            case DialTheme.THEME_RED:
            case DialTheme.THEME_GALAXY:
                myView = inflater.inflate(R.layout.fragment_dial, container, false);
                initData();
                initView(myView);
                break;
            case DialTheme.THEME_BLACK:
                myView = inflater.inflate(R.layout.fragment_dial_theme_6, container, false);
                initData();
                initView(myView);
                break;
            case DialTheme.THEME_FOREST_SPECIAL:
                myView = inflater.inflate(R.layout.fragment_dial_theme_5, container, false);
                initData();
                initView(myView);
                break;
            case DialTheme.THEME_FOREST_NORMAL:
                myView = inflater.inflate(R.layout.fragment_dial_theme_6, container, false);
                initData();
                initView(myView);
                break;
            case DialTheme.THEME_YELLOWPINK_BAR:
                myView = inflater.inflate(R.layout.fragment_dial_theme_9, container, false);
                initData();
                initView(myView);
                break;
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_BIG_HEART:
            case DialTheme.THEME_CLOUD_NUMBER:
                myView = inflater.inflate(R.layout.fragment_dial_theme_12, container, false);
                initData();
                initView(myView);
                break;
            case DialTheme.THEME_GREEN_NUMBER:
                myView = inflater.inflate(R.layout.fragment_dial_theme_6, container, false);
                initData();
                initView(myView);
                break;


            case DialTheme.THEME_FLOWER:
            case DialTheme.THEME_GALAXY_CALL:
            case DialTheme.THEME_COLORFUL_HEART:
            case 21:
            case DialTheme.THEME_RED_LIGHT:
            case DialTheme.THEME_CARTOON:
                myView = inflater.inflate(R.layout.fragment_dial_theme_6, container, false);
                initData();
                initView(myView);
                break;
            default:
                myView = inflater.inflate(R.layout.fragment_dial, container, false);
                initData();
                initView(myView);
                break;
        }
        return myView;
    }


    /**
     * Opens the private-contact store that initListForFind and preLoad read from; it must exist
     * before any search list is built.
     */
    private void initDB(){
        prvDB = new PrivateContactDBAdapter(getContext());
    }

    /**
     * Called by the keypad adapter; appending to the field fires onTextChanged, so each key press
     * also restarts the number search.
     */
    @Override
    public void keyClick(String num) {
        edtNumber.append(num);
    }

    /**
     * Numbers are compared as plain strings, not as values, so "100" sorts before "99" and
     * "+84..." before "0...". The sorted list is then merged into the search source.
     */
    private void initData() {
        listContact = new ArrayList<>();
        listContact.addAll(Contact.getPhoneContact(getContext()));

        Comparator<Contact> comparator = new Comparator<Contact>() {
            @Override
            public int compare(Contact contact, Contact other) {
                return contact.getNumber().compareTo(other.getNumber());
            }
        };
        Collections.sort(listContact, comparator);
        initListForFind();
    }

    /**
     * Private contacts are added before phone contacts, so the order of results in load follows
     * this order. The list is rebuilt from scratch on each call, which lets a private contact
     * added since the last search show up.
     */
    private void initListForFind(){
        listContactForFind = new ArrayList<>();
        listContactForFind.addAll(prvDB.getListContact());
        listContactForFind.addAll(listContact);
    }

    /**
     * Steps run in a fixed order: initAddContact must find btn_add_contact before checkTheme
     * styles it, and checkTheme must fill list before the KeyboardAdapter is built from it.
     */
    private void initView(View myView) {
        aLoadingFind = new ALoadingFind(this);
        anim = new MyAnimation(getContext());
        edtNumber = myView.findViewById(R.id.edt_number);
        btn_call = myView.findViewById(R.id.btn_call);
        btn_backspace = myView.findViewById(R.id.btn_backspace);
        btn_edit = myView.findViewById(R.id.btn_edit);
        btn_add_contact_search = myView.findViewById(R.id.btn_add_contact_search);
        tvTitle = myView.findViewById(R.id.tv_title);
        appbar = myView.findViewById(R.id.appbar);
        rvKeyboard = myView.findViewById(R.id.rv_keyboard);
        initAddContact(myView);
        checkTheme(myView);
        rvKeyboard.setHasFixedSize(true);

        // Three columns give the usual phone keypad shape, for example 1 2 3 on the first row, if
        // the key list is laid out that way.
        GridLayoutManager myGrid = new GridLayoutManager(getContext(), 3);
        rvKeyboard.setLayoutManager(myGrid);
        keyboardAdapter = new KeyboardAdapter(this, R.layout.item_keyboard, list);
        // The yellow-pink theme needs its own key item layout, so the default adapter built just
        // above is replaced before it is attached.
        if (MainActivity.idTheme == DialTheme.THEME_YELLOWPINK_BAR) {
            keyboardAdapter = new KeyboardAdapter(this, R.layout.item_keyboard_theme_9, list);
        }
        rvKeyboard.setAdapter(keyboardAdapter);
        rvContact = myView.findViewById(R.id.rv_contact);
        rvContact.setHasFixedSize(true);
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvContact.setLayoutManager(linearManager);
        listSearch = new ArrayList<>();
        searchAdapter = new NumberSearchAdapter(this, layoutSearch, listSearch);
        rvContact.setAdapter(searchAdapter);
        // The listener is added only after searchAdapter and btn_add_contact_search exist, because
        // onTextChanged uses both.
        edtNumber.addTextChangedListener(this);

        // Removes one character from the end, for example "0912" becomes "091". The empty check
        // matters because substring(0, -1) would throw on "". setText fires onTextChanged, so the
        // search reruns on the shorter text.
        btn_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_backspace.startAnimation(anim.getScaleBounce());
                String num = edtNumber.getText().toString();
                if (!num.equals("")) {
                    edtNumber.setText(num.substring(0, num.length() - 1));
                }

            }
        });

        // Clears the whole field; the empty text then reaches the empty branch of onTextChanged,
        // which clears the results and hides the add button. Returning true consumes the long
        // press so a plain click is not also handled.
        btn_backspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                edtNumber.setText("");
                return true;
            }
        });

        // Dials whatever is typed; call ignores an empty field.
        btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btn_call.startAnimation(anim.getScaleBounce());
                String num = edtNumber.getText().toString();
                call(num);
            }
        });

        // The hosting context must implement IActionSetting; any other host makes this cast throw
        // ClassCastException when the button is tapped.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_edit.startAnimation(anim.getScaleBounce());
                ((IActionSetting) getContext()).changingTheme();
            }
        });

        // Shown only when a search finds nothing (see postLoad); it passes the typed number on to
        // the private-contact screen.
        btn_add_contact_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_add_contact_search.startAnimation(anim.getScaleBounce());
                addContact(edtNumber.getText().toString());
            }
        });
    }

    /**
     * Does nothing for null or empty input. For "*123#" the URI becomes "tel:*123%23". ACTION_CALL
     * places the call directly, so on Android it needs the CALL_PHONE permission to start.
     */
    private void call(String num) {
        if (num != null && num.length() > 0) {
            // Set before the call starts so that CallReceiver can tell the call was placed from
            // this screen.
            CallReceiver.callByApp = 1;
            // '#' must be encoded to survive inside the tel: URI
            String rightNumber = num.replaceAll("#", "%23");
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + rightNumber));
            startActivity(intent);
        }
    }

    /**
     * Each theme sets the key list, calls setTheme_Controls and setTheme_Appbar, and sometimes
     * adds extra styling. That extra styling comes after setTheme_Controls because that method
     * resets the call button's scale type and padding and the field's text color. Any theme that
     * touches btn_add_contact here must also be listed in initAddContact, or the field is still
     * null.
     */
    private void checkTheme(View myView) {

        list = new ArrayList<>();
        switch (MainActivity.idTheme) {
            case DialTheme.THEME_WHITE:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.theme_0_remove, 1f);
                setTheme_Appbar(Color.WHITE, 8f);

                break;
            case DialTheme.THEME_RED:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_1, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);

                break;
            case DialTheme.THEME_BLACK:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_3, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_2));
                btn_add_contact.setPadding(0, 0, 0, 0);

                break;
            case DialTheme.THEME_HEXAGON:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_3), R.drawable.bg_transparent, R.drawable.keyremove_theme_3, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_SEVEN_STAR:
            case DialTheme.THEME_BOLIDE:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_4), R.drawable.bg_transparent, R.drawable.keyremove_theme_4, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_FOREST_SPECIAL:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.ic_call_white_action), R.drawable.btn_rectangle_green, R.drawable.theme_0_remove, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_FOREST_NORMAL:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_3, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_PARIS:
                // The key list gets the theme id here, unlike most themes, which use the
                // no-argument ListKey.
                list = new ListKey(DialTheme.THEME_PARIS);
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, new ColorDrawable(Color.TRANSPARENT), R.drawable.keycall_theme_7, R.drawable.keyremove_theme_7, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_RYP:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_8), R.drawable.bg_transparent, R.drawable.keyremove_theme_8, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_YELLOWPINK_BAR:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, Color.BLACK, Color.BLACK, getResources().getDrawable(R.drawable.keycall_theme_4), R.drawable.bg_transparent, R.drawable.keyremove_theme_4, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_GALAXY:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_1, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_CLOUD_BUTTON:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_11), R.drawable.bg_transparent, R.drawable.keyremove_theme_11, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_CLOUD:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_12, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_NOEL:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_3, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                break;
            case DialTheme.THEME_GREEN_NUMBER:
                // The key list is built with 24 here rather than with a theme constant; the value
                // is kept as it stands.
                list = new ListKey(24);
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), Color.parseColor("#00AC65"), getResources().getDrawable(R.drawable.keycall_theme_24), R.drawable.bg_transparent, R.drawable.keyremove_theme_24, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                edtNumber.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/lemon.ttf"));
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_24));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            case DialTheme.THEME_FLOWER:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_16), R.drawable.bg_transparent, R.drawable.keyremove_theme_16, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                edtNumber.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/mvboli.ttf"));
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_16));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            case DialTheme.THEME_GALAXY_CALL:
                list = new ListKey(DialTheme.THEME_GALAXY_CALL);
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_17), R.drawable.bg_transparent, R.drawable.keyremove_theme_17, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                edtNumber.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/lemon.ttf"));
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_17));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            case DialTheme.THEME_COLORFUL_HEART:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_18, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_18));
                btn_add_contact.setPadding(0, 0, 0, 0);
                // Set after setTheme_Controls so that the black text on the white rounded
                // background replaces the white editColor passed just above.
                edtNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_radius_8));
                edtNumber.setTextColor(Color.BLACK);
                break;
            case DialTheme.THEME_BIG_HEART:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_default), R.drawable.bg_transparent, R.drawable.keyremove_theme_18, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_18));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            case DialTheme.THEME_RED_LIGHT:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_20), R.drawable.bg_transparent, R.drawable.keyremove_theme_20, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_20));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            // The theme is matched by the literal 21 here and in onCreateView and initAddContact,
            // so those three places must change together.
            case 21:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_21), R.drawable.bg_transparent, R.drawable.keyremove_theme_21, 1f);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_21));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            case DialTheme.THEME_CLOUD_NUMBER:
                list = new ListKey(DialTheme.THEME_CLOUD_NUMBER);
                setTheme_Controls(R.drawable.ic_edit_white, Color.WHITE, Color.WHITE, getResources().getDrawable(R.drawable.keycall_theme_22), R.drawable.bg_transparent, R.drawable.keyremove_theme_22, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                edtNumber.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/lemon.ttf"));
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_22));
                btn_add_contact.setPadding(0, 0, 0, 0);
                break;
            case DialTheme.THEME_CARTOON:
                list = new ListKey(DialTheme.THEME_CARTOON);
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.keycall_theme_23), R.drawable.bg_transparent, R.drawable.keyremove_theme_23, 1f);
                btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setTheme_Appbar(Color.TRANSPARENT, 0f);
                edtNumber.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/INFROMAN.TTF"));
                btn_add_contact.setImageDrawable(getResources().getDrawable(R.drawable.keyadd_contact_theme_23));
                // This theme keeps vertical padding on the add button, unlike the others, which
                // set all padding to zero.
                btn_add_contact.setPadding(0, 15, 0, 15);
                break;

            // Themes without their own case fall here: a green oval call button, a white app bar
            // with elevation, and the standard key list.
            default:
                list = new ListKey();
                setTheme_Controls(R.drawable.ic_edit, getResources().getColor(R.color.text_selected_dark), getResources().getColor(R.color.text_selected_dark), getResources().getDrawable(R.drawable.ic_call_white_action), R.drawable.btn_oval_green, R.drawable.theme_0_remove, 1f);
                setTheme_Appbar(Color.WHITE, 8f);

                break;
        }
    }

    /**
     * textColor applies to the title and the search add button, while editColor applies only to
     * the number field, so a theme can color the typed digits on their own. drwCall is the call
     * button's image and layoutCall its background resource. The scale type and padding are reset
     * here, so themes that need other values must set them after this call. alpha sets the
     * backspace button's opacity; every caller passes 1f.
     */
    private void setTheme_Controls(int resEdit, int textColor, int editColor, Drawable drwCall, int layoutCall, int resRemove, float alpha) {
        btn_edit.setImageDrawable(getResources().getDrawable(resEdit));
        tvTitle.setTextColor(textColor);
        btn_add_contact_search.setTextColor(textColor);
        edtNumber.setTextColor(editColor);
        btn_call.setImageDrawable(drwCall);
        btn_call.setBackgroundDrawable(getResources().getDrawable(layoutCall));
        btn_call.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn_backspace.setImageDrawable(getResources().getDrawable(resRemove));
        btn_backspace.setAlpha(alpha);
        btn_call.setPadding(0, 0, 0, 0);
    }

    /**
     * Themes that show a white bar pass elevation 8f to give it a shadow; transparent bars pass 0f
     * so that no shadow shows over the background.
     */
    private void setTheme_Appbar(int color, float elevation) {
        appbar.setBackgroundDrawable(new ColorDrawable(color));
        appbar.setCardElevation(elevation);
    }

    /**
     * btn_add_contact is looked up only for the themes listed here, so it stays null for the rest.
     * For the first group the whole rlAdd container bounces on click, and for the second group
     * only the button bounces. Both groups call the same addContact.
     */
    private void initAddContact(final View myView) {
        switch (MainActivity.idTheme) {
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_FOREST_SPECIAL:
                btn_add_contact = myView.findViewById(R.id.btn_add_contact);
                rlAdd = myView.findViewById(R.id.rl_add);
                btn_add_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rlAdd.startAnimation(anim.getScaleBounce());
                        addContact(edtNumber.getText().toString());
                    }
                });
                break;

            case DialTheme.THEME_BLACK:
            case DialTheme.THEME_GREEN_NUMBER:
            case DialTheme.THEME_FLOWER:
            case DialTheme.THEME_GALAXY_CALL:
            case DialTheme.THEME_COLORFUL_HEART:
            case DialTheme.THEME_BIG_HEART:
            case DialTheme.THEME_RED_LIGHT:
            case 21:
            case DialTheme.THEME_CLOUD_NUMBER:
            case DialTheme.THEME_CARTOON:
            case DialTheme.THEME_FOREST_NORMAL:
                btn_add_contact = myView.findViewById(R.id.btn_add_contact);
                btn_add_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btn_add_contact.startAnimation(anim.getScaleBounce());
                        addContact(edtNumber.getText().toString());
                    }
                });
                break;
        }
    }

    /**
     * An empty number is ignored; a non-empty one goes to the static PrivateFragment.INSTANCE, so
     * that fragment must have been created before this runs.
     */
    private void addContact(String number) {
        if (number.length() > 0) {
            PrivateFragment.INSTANCE.addContactClick(number);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The previous search is cancelled first so that a slower, older result does not overwrite the
     * result for the latest text. Any exception from the cancel is ignored so typing is never
     * interrupted. Empty text skips the search and clears the strip directly.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            aLoadingFind.cancel(true);
        } catch (Exception e) {

        }
        if (s.length() != 0) {
            aLoadingFind = new ALoadingFind(this);
            aLoadingFind.execute(s.toString());
        } else {
            // A fresh empty list is passed instead of clearing the adapter's current list, which
            // may be the list a finished search returned.
            List<Contact> listEmpty = new ArrayList<>();
            searchAdapter.setList(listEmpty);
            searchAdapter.notifyDataSetChanged();
            btn_add_contact_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Rebuilds the search source just before each search, so private contacts saved since the last
     * search are included.
     */
    @Override
    public void preLoad() {
        initListForFind();
    }

    /**
     * Plain substring match on the stored number, not a prefix match: for example "12" matches
     * both "1234" and "0912". The result keeps the order of listContactForFind, which puts private
     * contacts first. No normalisation is done, so "0912 345" is not matched by "0912345".
     */
    @Override
    public List<Contact> load(String s) {
        List<Contact> listSearch = new ArrayList<>();
        for(Contact item: listContactForFind) {
            if (item.getNumber().contains(s)) {
                listSearch.add(item);
            }
        }
        return listSearch;
    }

    /**
     * Setting the adapter again makes the RecyclerView reload from the new list. The add button
     * appears only when nothing matched, so the user is offered to save only a number that is not
     * already stored.
     */
    @Override
    public void postLoad(List<Contact> contactList) {
        searchAdapter.setList(contactList);
        rvContact.setAdapter(searchAdapter);

        if (contactList.size() == 0) {
            btn_add_contact_search.setVisibility(View.VISIBLE);
        } else {
            btn_add_contact_search.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a search result is tapped; replacing the text fires onTextChanged, so a new
     * search runs for the chosen number.
     */
    @Override
    public void chooseNumber(String number) {
        edtNumber.setText(number);
    }
}
