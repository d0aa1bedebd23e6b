/*
 * Looks up contacts whose name matches one search string on a worker thread, for a ContactFragment
 * reached as an ISearchContact. preSearch runs first, the lookup is left to
 * Contact.getContactByName, and postSearch receives the results on the main thread.
 */
package com.wellatec.dualphone.screen;

import android.os.AsyncTask;

import com.wellatec.dualphone.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ALoadSearch extends AsyncTask<String, List<Contact>, List<Contact>> {

    private ISearchContact iSearchContact;
    private String tSearch;
    private ContactFragment fragment;

    public ALoadSearch(ContactFragment fragment) {
        this.fragment = fragment;
        this.iSearchContact = fragment;
    }

    @Override
    protected void onPreExecute() {
        //show loading
        iSearchContact.preSearch();
        super.onPreExecute();
    }

    @Override
    protected List<Contact> doInBackground(String... params) {
        // get string search
        tSearch = params[0];
        List<Contact> list = new ArrayList<Contact>();

        //get contact from phone
        list.addAll(Contact.getContactByName(fragment.getContext(), tSearch));
        return list;
    }

    @Override
    protected void onPostExecute(List<Contact> result) {
        // send to fragment and remove loading
        iSearchContact.postSearch(result);
        super.onPostExecute(result);
    }
}
