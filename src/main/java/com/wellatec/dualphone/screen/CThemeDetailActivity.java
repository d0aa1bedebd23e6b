/*
 * Shows one calling theme's full image, received as a serialized CallingTheme in the "THEME"
 * extra, and lets the user apply it to all calls or pick contacts for it. onCreate builds the
 * settings adapter and views, and then receiveIntent marks the apply button if the theme is
 * already the current one. It then shows the image from the local Images folder, trying it first
 * as an animated GIF and then through Glide. When the file is missing, ADownloadImage fetches it
 * from the theme server into that folder, shows percent progress on the apply button and locks
 * both buttons meanwhile. Back and apply-for-all return RESULT_OK, and a successful contact pick
 * closes this screen as well.
 */
package com.wellatec.dualphone.screen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.CallingTheme;
import com.wellatec.dualphone.model.MyFile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import pl.droidsonroids.gif.GifDrawable;

public class CThemeDetailActivity extends AppCompatActivity {
    /**
     * Base URL for full images, whose server root can be replaced through the themeServer system
     * property; image names are appended right after the trailing slash.
     */
    public static final String LINK_IMAGE = System.getProperty("themeServer", "https://s3.ap-south-1.amazonaws.com/colorcall") + "/Android/";
    /**
     * Folder on external storage where full images and thumbnails are looked up and downloads are
     * written; every path here is built as PATH_DIR + separator + name.
     */
    public static final String PATH_DIR = Environment.getExternalStorageDirectory().toString() + "/Images";
    private ImageView imgBg;
    private Button btnApply;
    private ImageButton btnContact;

    private SettingsDBAdapter setDB;

    private Intent iTheme;
    private CallingTheme theme;

    /**
     * Request code for the contact screen, matched again in onActivityResult.
     */
    private final int REQ_CHOOSE_CONTACT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from locking to portrait is swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_ctheme_detail);
        // Must run after setContentView, because initView looks its views up in that layout.
        initLoadData();
    }

    /**
     * The order matters: receiveIntent reads setDB and writes to btnApply and imgBg, so the
     * database adapter and views must exist first.
     */
    private void initLoadData() {
        initDB();
        initView();
        receiveIntent();
    }

    @Override
    public void onStart() {
        // Reports a screen view named after this class each time the screen becomes visible.
        Tracker t = ((App) getApplication()).getDefaultTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    private void initView() {
        imgBg = findViewById(R.id.img_bg);
        btnApply = findViewById(R.id.btn_apply_theme);
        btnContact = findViewById(R.id.btn_choose_contact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iChooseContact = new Intent(CThemeDetailActivity.this, CThemeContactActivity.class);
                // theme is set in receiveIntent; only its id is passed on to the contact screen.
                iChooseContact.putExtra("IDTHEME", theme.getId());
                startActivityForResult(iChooseContact, REQ_CHOOSE_CONTACT);
            }
        });
    }

    private void initDB() {
        setDB = new SettingsDBAdapter(this);
    }

    /**
     * Both paths are made canonical so that ".." parts and links are resolved, and the file must
     * then lie strictly below the folder. For example, with base /sdcard/Images the name
     * "../a.gif" resolves to /sdcard/a.gif and fails, and the added separator also rejects a
     * sibling such as /sdcard/ImagesX/a.gif.
     */
    private static boolean isInsideImageDir(File file) throws IOException {
        String base = new File(PATH_DIR).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    /**
     * Get theme send from previous activity and show in UI
     */
    private void receiveIntent() {
        iTheme = getIntent();
        // Nothing is shown unless a THEME extra is present.
        if (iTheme != null && iTheme.getExtras().getSerializable("THEME") != null) {
            theme = (CallingTheme) iTheme.getExtras().getSerializable("THEME");
            // A match with the stored calling theme id gives the button the current-theme label,
            // which btnApplyClick then treats as the disable state.
            if (theme.getId() == setDB.getCallingTheme()) {
                btnApply.setText(getResources().getText(R.string.current_theme));
                btnApply.setTextColor(getResources().getColor(R.color.text_selected_dark));
                btnApply.setBackgroundResource(R.drawable.btn_apply_cttheme_current);
            }
            // An image already on disk is shown directly; otherwise the download task fetches it.
            File f = new File(PATH_DIR + File.separator + theme.getImage());
            if (f.exists()) {
                try {
                    // Tries animated GIF decoding first; a file the GIF decoder rejects makes it
                    // throw, and the catch loads it through Glide as a still image sized 216x384.
                    imgBg.setImageDrawable(new GifDrawable(f.getPath()));
                } catch (Exception e) {
                    Log.e("MYAPPTEST: ", "Erorr when set gif image: " + e.toString());
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.bg_transparent);
                    requestOptions.error(R.drawable.bg_transparent);
                    requestOptions.override(216, 384);
                    Glide.with(this)
                            .load(PATH_DIR + File.separator + theme.getImage())
                            .apply(requestOptions)
                            .into(imgBg);
                }

            } else {
                // The download runs off the UI thread and reads theme, so theme must be set before
                // this call.
                new ADownloadImage().execute();
            }
        }
    }

    /**
     * Apply or disable a calling theme
     */
    public void btnApplyClick(View v) {
        // The button's label decides the action. The apply-for-all label stores this theme as the
        // calling theme, calls resetListContactTheme with its id, returns RESULT_OK and closes.
        // Any other label stores -1, restores the apply style and leaves the screen open.
        if (btnApply.getText().equals(getResources().getText(R.string.apply_for_all))) {
            setDB.setCallingTheme(theme.getId());
            setDB.resetListContactTheme(theme.getId());
            setResult(RESULT_OK);
            finish();
        } else {
            btnApply.setText(getResources().getString(R.string.apply_for_all));
            setDB.setCallingTheme(-1);
            btnApply.setTextColor(getResources().getColor(R.color.white));
            btnApply.setBackgroundResource(R.drawable.btn_apply_cttheme);
        }
    }

    public void btnBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK, so the list screen redraws its grid even when nothing changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful contact pick closes this screen too.
        if (requestCode == REQ_CHOOSE_CONTACT && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * doInBackground returns the saved path, or null on any failure, and onPostExecute uses that
     * value to decide whether to show the new image.
     */
    class ADownloadImage extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            // Both buttons are locked while the full image is not yet on disk.
            btnApply.setText("Downloading...");
            btnApply.setClickable(false);
            btnContact.setClickable(false);
            // A cached thumbnail, if one exists, is shown as a preview while the full image
            // downloads.
            if (MyFile.isExist(PATH_DIR + File.separator + theme.getThumb())) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.bg_transparent);
                requestOptions.error(R.drawable.bg_transparent);
                Glide.with(CThemeDetailActivity.this)
                        .load(PATH_DIR + File.separator + theme.getThumb())
                        .apply(requestOptions)
                        .into(imgBg);
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the percent string published from doInBackground.
            btnApply.setText("Downloading " + Integer.parseInt(values[0]) + "%");
        }

        @Override
        protected String doInBackground(Void... voids) {
            int count = 0;
            try {
                File outFile = new File(PATH_DIR + File.separator + theme.getImage());
                // The path check runs before any network access, so a rejected name never opens a
                // connection or creates a file.
                if (!isInsideImageDir(outFile)) {
                    throw new IOException("Invalid image name: " + theme.getImage());
                }
                URL url = new URL(LINK_IMAGE + theme.getImage());
                URLConnection conn = url.openConnection();
                // getting file length
                int lenghtOfFile = conn.getContentLength();
                // input stream to read file, output stream to write file; both are closed however
                // the download ends
                try (InputStream input = conn.getInputStream();
                     FileOutputStream output = new FileOutputStream(outFile)) {

                    // The stream is copied in 1024-byte chunks.
                    byte data[] = new byte[1024];

                    long total = 0;

                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((count = input.read(data)) > 0) {
                        total += count;
                        // publishing the progress, when the server gives the length....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            // Runs only when the server reports a length (otherwise it is -1). The
                            // long arithmetic keeps total*100 from overflowing: 512000 of 1024000
                            // bytes gives 50.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        // writing data to file
                        output.write(data, 0, count);
                    }
                } catch (IOException e) {
                    // A download cut off midway leaves no part of the image behind, so the next
                    // visit downloads it again instead of taking the part for the whole image.
                    outFile.delete();
                    // Rethrown so the outer catch logs it and the task returns null.
                    throw e;
                }
                // The path is returned only after the full copy, once both streams are closed.
                return PATH_DIR + File.separator + theme.getImage();
            } catch (Exception e) {
                Log.e("MYAPPERR: ", "Download Error: " + e.toString());
            }
            // null makes onPostExecute return before touching the view.
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // On failure it returns before the image or the buttons are updated.
            if (path == null) {
                return;
            }
            try {
                // The decoder is chosen by file name: names ending in "gif" in any case decode as
                // an animated GIF, and others load through Glide. If the GIF decoder throws, the
                // catch retries with Glide.
                if ((PATH_DIR + File.separator + theme.getImage()).toLowerCase().endsWith("gif")) {
                    imgBg.setImageDrawable(new GifDrawable(PATH_DIR + File.separator + theme.getImage()));
                } else {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.bg_transparent);
                    requestOptions.error(R.drawable.bg_transparent);
                    requestOptions.override(216, 384);
                    Glide.with(CThemeDetailActivity.this)
                            .load(PATH_DIR + File.separator + theme.getImage())
                            .apply(requestOptions)
                            .into(imgBg);
                }
            } catch (Exception e) {
                Log.e("MYAPPTEST: ", "Erorr when set gif image");
                try {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.bg_transparent);
                    requestOptions.error(R.drawable.bg_transparent);
                    requestOptions.override(216, 384);
                    Glide.with(CThemeDetailActivity.this)
                            .load(PATH_DIR + File.separator + theme.getImage())
                            .apply(requestOptions)
                            .into(imgBg);
                } catch (Exception e1) {
                    Log.e("MYAPPTEST: ", "Erorr when set image: " + e1.toString());
                }
            }
            // Restores the literal apply label and unlocks both buttons.
            btnApply.setText("Apply For all");
            btnApply.setClickable(true);
            btnContact.setClickable(true);
        }
    }
}
