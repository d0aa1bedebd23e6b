package com.wellatec.dualphone.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.adapter.ContactThemeAdapter;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.Contact;
import com.wellatec.dualphone.model.ContactTheme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Lets the user choose which contacts use theme idTheme; listAdd holds the chosen numbers until
 * Apply writes them to the settings database.
 */
public class CThemeContactActivity extends AppCompatActivity implements TextWatcher {

    private RelativeLayout rlLoading;
    private EditText edtSearch;

    private RecyclerView rvPhoneContact;
    private ContactThemeAdapter adapter;
    public ASearchListContact aSearch;

    public Stack<String> listAdd;
    private List<ContactTheme> listContact;
    private SettingsDBAdapter setDB;

    private int idTheme;

    @Override
    public void onStart() {
        // Reports a screen view named after this class to the analytics tracker on each start.
        Tracker mTracker = ((App) this.getApplication()).getDefaultTracker();
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctheme_contact);

        try {
            // Set portrait orientation
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        initView();

        // Initial List
        initList();
    }

    private void initList() {
        // Load data
        new ALoadListContact().execute();
    }

    private void initView() {

        // get id theme
        Intent intent = getIntent();
        // A missing intent or a theme id of 0 closes the screen, since 0 means no theme was
        // passed.
        if (intent == null || intent.getExtras().getInt("IDTHEME") == 0) {
            finish();
        } else {
            idTheme = intent.getExtras().getInt("IDTHEME");
        }

        // init DB
        setDB = new SettingsDBAdapter(this);
        listAdd = new Stack<String>();
        // Starts from the contacts already saved for this theme so Apply keeps them unless they
        // are removed.
        listAdd.addAll(setDB.getContactThemeIDs(idTheme));

        // Load Layout
        rlLoading = findViewById(R.id.rl_loading);

        // rv
        rvPhoneContact = findViewById(R.id.rv_phone_contact);
        rvPhoneContact.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPhoneContact.setLayoutManager(manager);
        edtSearch = findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(this); // bat su kien search
    }

    /**
     * onClick--------------------------------------------------------------------------------------
     */
    // btnApplyClick
    public void btnApplyClick(View v) {
        // clear db cu
        setDB.resetListContactTheme(idTheme);

        // check xem co them DS moi khong

        if (listAdd.size() > 0 && idTheme == setDB.getCallingTheme()) {
            // list add khac rong
            setDB.setCallingTheme(-1);
        }

        // Add vao DB
        for (String s : listAdd) {
            // Spaces are stripped so stored numbers are compared without formatting.
            String number = s.trim().replaceAll(" ", "");
            Log.e("MYAPPTEST: ADD: ", number + "--" + idTheme);
            setDB.addContactTheme(new ContactTheme(0, "", number, "", idTheme));
        }

        // reset adapter at CallingThemeActivity
        CallingThemeActivity.INSTANCE.resetAdapter();

        this.setResult(Activity.RESULT_OK);
        finish();
    }

    // btnBackClick
    public void btnBackClick(View v) {
        finish();
    }

    /**
     * END onClick--------------------------------------------------------------------------------------
     */

    /**
     * TODO: contact theme click
     */

    /**
     * add contact theme
     *
     * @param number
     */
    public void addContactTheme(String number) {
        // add vao DS add
        listAdd.add(number);
        // Rows are redrawn so their checked state shows the change to listAdd.
        adapter.notifyDataSetChanged();
    }

    /**
     * remove contact theme
     *
     * @param number
     */
    public void removeContactTheme(String number) {
        // remove khoi DS add
        listAdd.remove(number);
        adapter.notifyDataSetChanged();
    }

    /**
     * TODO: search contact
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The search waits for the first load, which builds the adapter and then runs the search
        // in the box itself.
        if (adapter == null) return;
        // giam list ve mac dinh
        if (s.length() == 0) {
            // An empty search box restores the full list loaded at start.
            adapter.setList(listContact);
            adapter.notifyDataSetChanged();

        } else {
            // search

            try {
                // huy search cu
                aSearch.cancel(true);
            } catch (Exception ex) {
            }

            // search
            try {
                aSearch = new ASearchListContact();
                aSearch.execute(s.toString());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * TODO: async load list contact----------------------------------------------------------------------------------------------
     */
    class ALoadListContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // khoi tao list
            listContact = new ArrayList<ContactTheme>();

            // hien thi view loading
            rlLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // add list from ContactFragment
            for (Contact c : ContactFragment.listContact) {
                listContact.add(new ContactTheme(c));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // load xong hien thi list

            adapter = new ContactThemeAdapter(CThemeContactActivity.this, R.layout.item_contact_choose_theme, listContact);
            rvPhoneContact.setAdapter(adapter);
            // A search typed while loading runs now, on the loaded list.
            onTextChanged(edtSearch.getText(), 0, 0, 0);

            // an view
            rlLoading.setVisibility(View.GONE);
        }
    }
//--------------------------------------------------------------------------------------------------

    /**
     * TODO: async Search Contact
     */
    class ASearchListContact extends AsyncTask<String, Void, List<ContactTheme>> {

        /**
         * Each search task builds its own list, so results from a cancelled task never mix with a
         * newer one.
         */
        List<ContactTheme> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // hien thi view loading
            rlLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ContactTheme> doInBackground(String... params) {
            // tao list search
            list = new ArrayList<ContactTheme>();

            // get list search
            List<Contact> listSearch = Contact.getContactByName(CThemeContactActivity.this, params[0]);

            // add to list search
            for (Contact c : listSearch) {
                list.add(new ContactTheme(c));
            }

            // Results are shown through onProgressUpdate, and doInBackground returns null, so
            // onPostExecute only hides the loading view.
            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // hien thi list search
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(List<ContactTheme> list) {
            super.onPostExecute(list);

            // an view
            rlLoading.setVisibility(View.GONE);
        }
    }
//--------------------------------------------------------------------------------------------------
}
