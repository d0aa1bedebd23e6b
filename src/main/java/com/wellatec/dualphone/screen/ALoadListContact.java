/*
 * Loads the phone's contacts off the main thread for a ContactFragment, which it also reaches as
 * its ILoadListContact callbacks. preLoadListContact runs before the load. onLoadListContact
 * receives the list on the worker thread, unless the task was cancelled. postLoadListContact gets
 * the same list on the main thread.
 */
package com.wellatec.dualphone.screen;

import android.os.AsyncTask;

import com.wellatec.dualphone.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ALoadListContact extends AsyncTask<Void, Void, List<Contact>> {

    private ILoadListContact iLoadListContact;
    private ContactFragment fragment;

    public ALoadListContact(ContactFragment fragment) {
        this.fragment = fragment;
        this.iLoadListContact = fragment;
    }

    @Override
    protected void onPreExecute() {
        //show loading
        iLoadListContact.preLoadListContact();
    }

    @Override
    protected List<Contact> doInBackground(Void... params) {
        List<Contact> listContact = new ArrayList<Contact>();

        //get phone contact
        listContact.addAll(Contact.getPhoneContact(fragment.getContext()));
        //add to MAINFRAGMENT, unless its view has gone meanwhile
        if (!isCancelled()) {
            iLoadListContact.onLoadListContact(listContact);
        }

        return listContact;
    }

    @Override
    protected void onPostExecute(List<Contact> result) {
        //hide loading
        iLoadListContact.postLoadListContact(result);
    }
}
