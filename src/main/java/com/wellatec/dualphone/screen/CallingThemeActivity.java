/*
 * Lists calling themes in a two-column grid and opens CThemeDetailActivity for the one picked.
 * From API 23, onCreate first asks for storage read and write permission, and only once both are
 * granted does initLoadData set up the adapters, views and loading. ALoadingListTheme reads
 * Theme.json from the theme server and replaces the local theme table with its entries, or falls
 * back to the stored themes on a parse failure; ASetListTheme then hands the list to the adapter.
 * A switch stores whether calling themes are on as 1 or -1 under CALLINGTHEME in the "settings"
 * preferences.
 */
package com.wellatec.dualphone.screen;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.wellatec.dualphone.R;
import com.wellatec.dualphone.StoreUtils;
import com.wellatec.dualphone.adapter.CallingThemeAdapter;
import com.wellatec.dualphone.adapter.IChooseCallingTheme;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.ads.MyAdmobController;
import com.wellatec.dualphone.database.CThemeDBAdapter;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.CallingTheme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallingThemeActivity extends AppCompatActivity implements IChooseCallingTheme {
    /**
     * Static reference set in onCreate and cleared in onDestroy so other code can reach the live
     * screen, for example to call resetAdapter.
     */
    public static CallingThemeActivity INSTANCE;
    private RecyclerView rvTheme;
    private CallingThemeAdapter themeAdapter;
    private RelativeLayout rlParent, rlLoading;
    private Switch swCTheme;

    /**
     * Backing list; setList swaps in a fresh copy and hands that copy to the adapter.
     */
    private List<CallingTheme> listTheme;

    private CThemeDBAdapter cThemeDB;
    private SettingsDBAdapter setDB;
    private SharedPreferences sharePre;

    //Const
    public static final int REQ_CHOOSE_THEME = 100;

    @Override
    public void onStart() {
        Tracker t = ((App) getApplication()).getDefaultTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_theme);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e){

        }
        INSTANCE = this;
        // Data loading waits for initPermission, which runs it at once if access is already
        // granted, or else after the permission result.
        initPermission();
        MyAdmobController.intInterstitialAds(this, null);
        MyAdmobController.intBannerAds(this);
    }

    /**
     * Start load Data
     */
    private void initLoadData() {
        // initList must come before initView because the adapter is built on listTheme, and
        // initView before initData because the tasks show the loading view and fill the adapter.
        initDB();
        initList();
        initView();
        initData();
    }

    private void initDB() {
        setDB = new SettingsDBAdapter(this);
        cThemeDB = new CThemeDBAdapter(this);
        // Private "settings" preferences hold the calling-theme switch state.
        sharePre = getSharedPreferences("settings", MODE_PRIVATE);
    }

    private void initList() {
        listTheme = new ArrayList<>();
    }

    private void initData() {
        new ALoadingListTheme().execute();
    }

    private void initView() {
        swCTheme = findViewById(R.id.sw_ctheme);
        rlParent = findViewById(R.id.rl_parent);
        rlLoading = findViewById(R.id.rl_loading);
        rvTheme = findViewById(R.id.rv_calling_theme);
        rvTheme.setHasFixedSize(true);

        GridLayoutManager glmTheme = new GridLayoutManager(this, 2);
        rvTheme.setLayoutManager(glmTheme);
        themeAdapter = new CallingThemeAdapter(this, R.layout.item_calling_theme, listTheme);
        rvTheme.setAdapter(themeAdapter);

        // The listener is attached before the stored state is applied, so setChecked below may
        // write the same value back to preferences.
        swCTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = sharePre.edit();
                if (isChecked) {
                    editor.putInt("CALLINGTHEME", 1);
                } else {
                    editor.putInt("CALLINGTHEME", -1);
                }
                // commit writes the preferences synchronously before returning.
                editor.commit();
            }
        });
        // Any stored value other than 1, including the missing-key default of -1, shows the switch
        // off.
        if (sharePre.getInt("CALLINGTHEME", -1) == 1) {
            swCTheme.setChecked(true);
        } else {
            swCTheme.setChecked(false);
        }
    }

    public void btnBackClick(View v) {
        finish();
    }

    private void showLoading() {
        rlLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rlLoading.setVisibility(View.GONE);
    }

    private void setList(List<CallingTheme> list) {
        // Copies the incoming items into a new list instead of keeping the caller's list.
        this.listTheme = new ArrayList<>();
        this.listTheme.addAll(list);
        themeAdapter.setList(listTheme);
        themeAdapter.notifyDataSetChanged();
    }

    //Start detail Activity & sent current theme
    @Override
    public void chooseCallingTheme(CallingTheme theme) {
        Intent iCThemeDetail = new Intent(this, CThemeDetailActivity.class);
        iCThemeDetail.putExtra("THEME", theme);
        // The detail screen returns RESULT_OK on back or apply, which onActivityResult uses to
        // redraw the grid.
        startActivityForResult(iCThemeDetail, REQ_CHOOSE_THEME);
    }

    public void resetAdapter() {
        // Only redraws; the theme list itself is not reloaded.
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHOOSE_THEME && resultCode == RESULT_OK) {
            resetAdapter();
        }
    }

    /**
     * Start the app & request permission read, write external storage
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // 99 must match the request code checked in onRequestPermissionsResult.
            int PERMISSION_ALL = 99;
            String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Load first layout permission is granted
                initLoadData();
                // The overlay check runs only after data loading has started.
                StoreUtils.checkOverlayPermission(CallingThemeActivity.this);
            } else {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            }
        } else {
            //Load first layout permission is granted
            initLoadData();
            StoreUtils.checkOverlayPermission(CallingThemeActivity.this);
        }
    }

    //Check permission & start first layout
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            // Results come in the order of PERMISSIONS: index 0 is read and index 1 is write.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                initLoadData();
                StoreUtils.checkOverlayPermission(this);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial asks again while the system can still ask; after "don't ask again" a
                // request is refused at once, so the screen stops asking.
                initPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        INSTANCE = null;
    }

    /**
     * doInBackground returns the raw Theme.json text, and onPostExecute parses it and starts
     * ASetListTheme.
     */
    class ALoadingListTheme extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            URLConnection conn;
            StringBuilder builder = new StringBuilder();
            URL url;
            try {
                // Uses the same server root as CThemeDetailActivity.LINK_IMAGE.
                url = new URL(System.getProperty("themeServer", "https://s3.ap-south-1.amazonaws.com/colorcall") + "/Theme.json");
                conn = url.openConnection();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which leaves the JSON content
                        // unchanged.
                        builder.append(line);
                    }
                }
            } catch (Exception e) {
                Log.e("MYAPPERROR: ", e.toString());
            }
            // On any failure, the text read so far is returned, possibly empty; an empty or
            // cut-off reply then fails to parse in onPostExecute.
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            List<CallingTheme> listServer = new ArrayList<>();
            try {
                // The local table is cleared only when the server's text parses as a list. An
                // empty or unreadable reply fails first and falls back to the stored list.
                JSONArray array = new JSONArray(json);
                cThemeDB.refreshList();
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.optJSONObject(i);
                    CallingTheme theme = new CallingTheme();
                    // Missing fields become 0 or empty strings through the opt getters.
                    theme.setId(obj.optInt("id"));
                    theme.setImage(obj.optString("image"));
                    theme.setThumb(obj.optString("thumb"));
                    theme.setName(obj.optString("name"));
                    listServer.add(theme);
                    // Each theme is stored as it is parsed, so the local table mirrors the last
                    // list that parsed.
                    cThemeDB.addTheme(theme);
                }
            } catch (JSONException e) {
                //Get from local
                if (cThemeDB.getListCTheme().size() == 0) {
                    Toast.makeText(CallingThemeActivity.this, getResources().getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();

                } else {
                    listServer = new ArrayList<>();
                    listServer.addAll(cThemeDB.getListCTheme());
                }
                e.printStackTrace();
            } finally {
                // Placed in finally so the grid is updated on both paths, even with an empty list.
                new ASetListTheme().execute(listServer);
            }
            // Hidden here, though ASetListTheme shows the loading view again in its own
            // onPreExecute.
            hideLoading();
        }
    }

    /**
     * doInBackground passes the list straight to publishProgress, so setList runs on the UI thread
     * in onProgressUpdate, and the background step does no work of its own.
     */
    class ASetListTheme extends AsyncTask<List<CallingTheme>, List<CallingTheme>, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Void doInBackground(List<CallingTheme>... lists) {
            publishProgress(lists[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(List<CallingTheme>... values) {
            //Show list & notify
            setList(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the loading view once the list has been handed to the adapter.
            hideLoading();
        }
    }
}
