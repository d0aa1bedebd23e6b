/*
 * Searches the private contacts held by PrivateContactDBAdapter on a worker thread, for a fragment
 * that must also implement ISearchContact. preSearch runs before the query and postSearch receives
 * the matches on the main thread. Each run reads the whole private list from the database and
 * filters it in memory.
 */
package com.wellatec.dualphone.screen;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.wellatec.dualphone.database.PrivateContactDBAdapter;
import com.wellatec.dualphone.model.Contact;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * ALoadSearchPrivate extends AsyncTask<String, List<Contact>, List<Contact>>
 *
 */

public class ALoadSearchPrivate extends AsyncTask<String, List<Contact>, List<Contact>> {

    private ISearchContact iSearchContact;
    private String tSearch;
    private Fragment fragment;
    private PrivateContactDBAdapter prvDB;

    public ALoadSearchPrivate(Fragment fragment) {
        this.fragment = fragment;
        // The cast throws ClassCastException here, at construction, if the fragment does not
        // implement ISearchContact.
        this.iSearchContact = (ISearchContact) fragment;
        prvDB = new PrivateContactDBAdapter(fragment.getContext());
    }

    @Override
    protected void onPreExecute() {
        iSearchContact.preSearch();
        super.onPreExecute();
    }

    @Override
    protected List<Contact> doInBackground(String... params) {
        // get string search
        tSearch = params[0];

        // An empty search string skips filtering and returns the full private list as the database
        // gives it.
        if (tSearch.length() == 0) {
            // search khong co gi get lay danh sach Private contact
            return prvDB.getListContact();

        } else {
            // search data
            List<Contact> list = new ArrayList<Contact>();
            List<Contact> listContact = new ArrayList<Contact>();

            //get private contacts from DB
            listContact.addAll(prvDB.getListContact());

            // find
            for (Contact c : listContact) {
                // Both name and search are lowercased, then NFD-normalized, which splits accented
                // letters into base letter plus mark, so "José" still contains "jos" and matches
                // that search.
                String mName = Normalizer.normalize(c.getName().toLowerCase(), Normalizer.Form.NFD);
                String search = Normalizer.normalize(tSearch.toLowerCase(), Normalizer.Form.NFD);

                // The number is matched against the same normalized search text, so digits typed
                // in the box match any part of it.
                if (mName.contains(search) || c.getNumber().contains(search)) {
                    list.add(c);
                }
            }

            return list;
        }
    }

    @Override
    protected void onPostExecute(List<Contact> result) {
        // send to Fragment and remove loading view
        iSearchContact.postSearch(result);
        super.onPostExecute(result);
    }
}
