/*
 * Runs a keyword contact search off the UI thread for a DialFragment, which acts as the callback:
 * preLoad runs first on the UI thread, load(keyword) runs in the background, and postLoad receives
 * the resulting list back on the UI thread.
 */
package com.wellatec.dualphone.model;

import android.os.AsyncTask;

import com.wellatec.dualphone.screen.DialFragment;

import java.util.List;

public class ALoadingFind extends AsyncTask<String, Void, List<Contact>> {

    private IALoadingFind iLoading;
    private DialFragment fragment;

    public ALoadingFind(DialFragment fragment) {
        this.fragment = fragment;
        // The assignment only compiles because DialFragment implements IALoadingFind.
        iLoading = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        iLoading.preLoad();
    }

    @Override
    protected List<Contact> doInBackground(String... strings) {
        // Only the first argument is used as the keyword, and execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        return iLoading.load(strings[0]);
    }

    @Override
    protected void onPostExecute(List<Contact> contacts) {
        super.onPostExecute(contacts);
        iLoading.postLoad(contacts);
    }

}
