/*
 * Hosts the app's paged main screen and keeps it in step with the stored dial theme. onCreate
 * finds the pager and tab strip, then hands control to ALoadingMain, which calls back through the
 * IALoadingMain methods below. Those methods read the theme, request the phone permissions, bind
 * the tabs, build the pages and, when a passcode is stored, open PasscodeActivity. A new theme
 * from DialThemeActivity returns through onActivityResult, which stores it and rebuilds the pages
 * with changedTheme. isActive, idTheme and dividerDrawable are static, so they can be read without
 * an instance; the tests read the first two.
 */
package com.wellatec.dualphone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatec.dualphone.adapter.PagerAdapter;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.ALoadingMain;
import com.wellatec.dualphone.model.DialTheme;
import com.wellatec.dualphone.model.IALoadingMain;
import com.wellatec.dualphone.screen.CallingThemeActivity;
import com.wellatec.dualphone.screen.DialFragment;
import com.wellatec.dualphone.screen.DialThemeActivity;
import com.wellatec.dualphone.screen.IActionSetting;
import com.wellatec.dualphone.screen.PasscodeActivity;

/**
 * The five pages of PagerAdapter under the stored dial theme, switched by the tab bar below them.
 */
public class MainActivity extends AppCompatActivity implements IActionSetting, IALoadingMain {
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isActive = false;
    /**
     * The dial theme id in force. preLoading reads it from the database and a DialThemeActivity
     * result replaces it; changedTheme picks the pager background from it.
     */
    public static int idTheme;
    /**
     * Replaced on each changedTheme call before the new adapter is set, so the pages created by
     * that adapter come after it.
     */
    public static Drawable dividerDrawable;

    /**
     * The request code that onActivityResult matches. The result code it checks there is a
     * separate literal that happens to also be 101.
     */
    private static final int REQ_DIAL_THEME = 101;
    /**
     * The settings store for the theme id and the passcode.
     */
    private SettingsDBAdapter setDB;
    private ViewPager viewPager;
    private LinearLayout llTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.activity_main);
        setDB = new SettingsDBAdapter(this);
        viewPager = findViewById(R.id.view_pager);
        llTabs = findViewById(R.id.ll_tabs);
        // This activity is passed as the IALoadingMain that receives the loading callbacks.
        new ALoadingMain(this).execute();
    }

    @Override
    public void onStart() {
        // Sends one screen-view hit named "MainActivity" each time the screen starts, before
        // super.onStart runs.
        Tracker t = ((App) getApplication()).getDefaultTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public void preLoading() {
        // Reading the theme here lets changedTheme, called from loadingMain, build the pages under
        // it. For example, a stored 2 gives idTheme 2, as the start-up test checks.
        idTheme = setDB.getTheme();
        // This is a static on DialFragment, so it has to be in place before a DialFragment reads
        // it. The pages come into being only when changedTheme sets the adapter.
        DialFragment.layoutSearch = R.layout.item_number_search;
        initPermission();
    }

    @Override
    public void loadingMain() {
        // Every page is kept alive: the dialer and the settings call into PrivateFragment.INSTANCE.
        viewPager.setOffscreenPageLimit(4);
        // Swiping a page marks its tab. A tap on a tab calls setCurrentItem, which reports back
        // through onPageSelected whenever the page actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Tabs map to pages by child index: child i opens page i. The strip therefore needs one
        // child per adapter page.
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            final int page = i;
            llTabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        // Builds the first adapter. With no adapter yet, getCurrentItem is 0, so the first build
        // opens page 0.
        changedTheme();
    }

    @Override
    public void postLoading() {
        // A stored "-1" means no passcode is set. Any other value sends the user to
        // PasscodeActivity to enter it.
        if (!setDB.getPasscode().equals("-1")) {
            Intent intent = new Intent(this, PasscodeActivity.class);
            intent.putExtra("ACTION", "INPUTPASS");
            startActivity(intent);
        }
    }

    /**
     * Marks exactly the tab at position as selected. A position outside the strip leaves every tab
     * unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            llTabs.getChildAt(i).setSelected(i == position);
        }
    }

    private void initPermission() {
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG};
        // Below API 23 these permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // The first missing permission triggers one request, code 98, for all five,
                    // including any already granted. The return stops the loop from asking again.
                    requestPermissions(permissions, 98);
                    return;
                }
            }
        }
    }

    @Override
    public void clickCallingTheme() {
        startActivity(new Intent(this, CallingThemeActivity.class));
    }

    @Override
    public void changingTheme() {
        // Waits for a result. onActivityResult applies the chosen theme.
        startActivityForResult(new Intent(this, DialThemeActivity.class), REQ_DIAL_THEME);
    }

    /**
     * Builds the pages anew under idTheme, on a background and divider that keep their text
     * readable: the themes whose pages use dark text get a light one.
     */
    @Override
    public void changedTheme() {
        int background;
        // The background picks white for the listed light themes, gray for the three mixed ones
        // and dark gray for any other id. For example, THEME_CLOUD gives WHITE, and an unlisted id
        // gives DKGRAY.
        switch (idTheme) {
            case DialTheme.THEME_WHITE:
            case DialTheme.THEME_YELLOWPINK_BAR:
            case DialTheme.THEME_CLOUD:
            case DialTheme.THEME_GREEN_NUMBER:
            case DialTheme.THEME_CARTOON:
                background = Color.WHITE;
                break;
            case DialTheme.THEME_FOREST_SPECIAL:
            case DialTheme.THEME_FOREST_NORMAL:
            case DialTheme.THEME_NOEL:
                // The dialer of these themes has dark text, the other pages white text.
                background = Color.GRAY;
                break;
            default:
                background = Color.DKGRAY;
                break;
        }
        // A new 1×2 px light-gray shape, built on every call.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.LTGRAY);
        divider.setSize(1, 2);
        dividerDrawable = divider;
        viewPager.setBackgroundColor(background);

        // setAdapter takes the pager back to page 0, so the open page is remembered and restored.
        // For example, a user on page 3 stays on page 3.
        int page = viewPager.getCurrentItem();
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(page);
        // Called directly because setCurrentItem to the page already shown (page 0) fires no
        // onPageSelected.
        selectTab(page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 101. A plain RESULT_OK (-1) from DialThemeActivity is ignored. A
        // missing "THEME" extra gives theme 0.
        if (requestCode == REQ_DIAL_THEME && resultCode == 101) {
            idTheme = data.getIntExtra("THEME", 0);
            // Saved before the rebuild so the next start reads the same theme.
            setDB.setTheme(idTheme);
            changedTheme();
        }
    }
}
