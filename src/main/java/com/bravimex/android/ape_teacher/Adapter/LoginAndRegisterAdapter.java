/*
 * Pager adapter with a single page: getCount is 1, and getItem builds a new LoginWithUserFragment
 * for any position it is asked for.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravimex.android.ape_teacher.fragment.LoginWithUserFragment;

public class LoginAndRegisterAdapter extends FragmentPagerAdapter {
    public LoginAndRegisterAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Delegates to the base class, so each page's id stays its position.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Fragment getItem(int position) {
        return new LoginWithUserFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
