package com.wellatec.dualphone.model;

import android.content.Context;
import android.os.AsyncTask;

public class ALoadingMain extends AsyncTask<Void, Void, Void> {

    private Context context;
    private IALoadingMain loadingMain;

    public ALoadingMain(Context context) {
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // IALoadingMain.
        loadingMain = (IALoadingMain) context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingMain.preLoading();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Publishing progress hands control back to the UI thread, where onProgressUpdate calls
        // loadingMain before onPostExecute runs.
        publishProgress();
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        loadingMain.loadingMain();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        loadingMain.postLoading();
    }

}
