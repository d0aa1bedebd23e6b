/*
 * Supplies the five main tabs to a view pager: dial pad, private contacts, phone contacts, block
 * list and settings. The page count is the length of titles, and getItem builds a new fragment
 * each time the pager asks for a position.
 */
package com.wellatec.dualphone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.wellatec.dualphone.screen.BlockNumberFragment;
import com.wellatec.dualphone.screen.ContactFragment;
import com.wellatec.dualphone.screen.DialFragment;
import com.wellatec.dualphone.screen.PrivateFragment;
import com.wellatec.dualphone.screen.SettingFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Only its length is used here; each title matches the fragment at the same index in getItem.
     */
    private String[] titles = new String[]{"Keyboard", "Private Contact", "Phone Contact", "Block", "Setting"};

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DialFragment();
            case 1:
                return new PrivateFragment();
            case 2:
                return new ContactFragment();
            case 3:
                return new BlockNumberFragment();
            case 4:
                return new SettingFragment();
            default:
                // Positions beyond 4 lie outside getCount, so the pager does not request them.
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
