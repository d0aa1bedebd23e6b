/*
 * Shows the dial themes as a three-column grid and returns the one the user applies. The adapter
 * gets this activity as its IChooseTheme. choose records the tapped id and redraws the grid, and
 * getId returns the id currently selected. Apply puts that id in the "THEME" extra, sets result
 * code 101 and finishes. Back finishes without setting a result.
 */
package com.wellatec.dualphone.screen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.wellatec.dualphone.MainActivity;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.adapter.DialThemeAdapter;
import com.wellatec.dualphone.adapter.IChooseTheme;
import com.wellatec.dualphone.ads.App;
import com.wellatec.dualphone.model.DialTheme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class DialThemeActivity extends AppCompatActivity implements IChooseTheme {
    private RecyclerView rvTheme;
    private List<DialTheme> list;
    private DialThemeAdapter adapter;
    private Button btn_apply;
    /**
     * Starts as MainActivity.idTheme, so pressing apply without tapping a theme returns the
     * current theme.
     */
    private int id;

    @Override
    public void onStart() {
        // Sends a screen-view hit named after this class each time the activity starts.
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Locks the screen to portrait; if the call throws, the exception is dropped and the
            // screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e){

        }

        setContentView(R.layout.activity_dial_theme);
        initView();
    }

    private void initView() {
        id = MainActivity.idTheme;
        rvTheme = findViewById(R.id.rv_dial_theme);
        rvTheme.setHasFixedSize(true);
        // Three columns: the 23 themes below fill 8 rows, with 2 in the last row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvTheme.setLayoutManager(gridLayoutManager);
        list = new ArrayList<>();
        // The order of items sets the grid order. The first argument is the theme id stored in the
        // result, and it does not follow the drawable number (for example, THEME_GREEN_NUMBER,
        // id 14, uses dial_theme_25).
        list.add(new DialTheme(DialTheme.THEME_WHITE, R.drawable.dial_theme_1));
        list.add(new DialTheme(DialTheme.THEME_BLACK, R.drawable.dial_theme_3));
        list.add(new DialTheme(DialTheme.THEME_RED, R.drawable.dial_theme_2));
        list.add(new DialTheme(DialTheme.THEME_CLOUD_BUTTON, R.drawable.dial_theme_12));
        list.add(new DialTheme(DialTheme.THEME_COLORFUL_HEART, R.drawable.dial_theme_19));
        list.add(new DialTheme(DialTheme.THEME_BIG_HEART, R.drawable.dial_theme_20));
        list.add(new DialTheme(DialTheme.THEME_RED_LIGHT, R.drawable.dial_theme_21));
        list.add(new DialTheme(DialTheme.THEME_GREEN_NUMBER, R.drawable.dial_theme_25));
        list.add(new DialTheme(DialTheme.THEME_RYP, R.drawable.dial_theme_9));
        list.add(new DialTheme(DialTheme.THEME_GALAXY, R.drawable.dial_theme_11));
        list.add(new DialTheme(DialTheme.THEME_CLOUD, R.drawable.dial_theme_13));
        list.add(new DialTheme(DialTheme.THEME_NOEL, R.drawable.dial_theme_14));
        list.add(new DialTheme(DialTheme.THEME_HEXAGON, R.drawable.dial_theme_4));
        list.add(new DialTheme(DialTheme.THEME_PARIS, R.drawable.dial_theme_8));
        list.add(new DialTheme(DialTheme.THEME_BOLIDE, R.drawable.dial_theme_16));
        list.add(new DialTheme(DialTheme.THEME_FOREST_NORMAL, R.drawable.dial_theme_7));
        list.add(new DialTheme(DialTheme.THEME_FLOWER, R.drawable.dial_theme_17));
        list.add(new DialTheme(DialTheme.THEME_GALAXY_CALL, R.drawable.dial_theme_18));
        list.add(new DialTheme(DialTheme.THEME_SEVEN_STAR, R.drawable.dial_theme_5));
        list.add(new DialTheme(DialTheme.THEME_CLOUD_NUMBER, R.drawable.dial_theme_23));
        list.add(new DialTheme(DialTheme.THEME_FOREST_SPECIAL, R.drawable.dial_theme_6));
        list.add(new DialTheme(DialTheme.THEME_CARTOON, R.drawable.dial_theme_24));
        list.add(new DialTheme(DialTheme.THEME_YELLOWPINK_BAR, R.drawable.dial_theme_10));
        adapter = new DialThemeAdapter(this, R.layout.item_dial_theme, list);
        rvTheme.setAdapter(adapter);
        btn_apply = findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("THEME", id);
                // 101 is a custom result code, not RESULT_OK (-1), so the caller must check for
                // 101 to read "THEME".
                setResult(101,i);
                finish();
            }
        });
    }




    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and no theme.
     */
    public void btnBackClick(View v){
        finish();
    }

    @Override
    public void choose(int id) {
        // Only stores the choice; nothing reaches the caller until apply is pressed.
        this.id = id;
        // Rebinds every cell, since the adapter has no index of the cell that was selected before.
        rvTheme.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getId() {
        return id;
    }
}
