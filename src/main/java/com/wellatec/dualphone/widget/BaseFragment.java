/*
 * Reports a screen view to the application's default analytics tracker whenever a subclass
 * fragment starts, naming the screen by the subclass's simple class name.
 */
package com.wellatec.dualphone.widget;

import android.support.v4.app.Fragment;

import com.wellatec.dualphone.ads.App;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseFragment extends Fragment{
    @Override
    public void onStart() {
        Tracker t = ((App) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName(this.getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }
}
