/*
 * Backs a three-page pager. Position 0 gives the first-page fragment, 1 the homework fragment and
 * 2 the message fragment, each newly created when the pager asks for it.
 */
package com.bravimex.android.ape_teacher.Adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravimex.android.ape_teacher.fragment.HomeWorkFragment;
import com.bravimex.android.ape_teacher.fragment.MainFirstPageFragment;
import com.bravimex.android.ape_teacher.fragment.MessageFragment;

public class MainNavigationAdapter extends FragmentPagerAdapter {

    private Context context;

    public MainNavigationAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Fragment fragment;
            // With getCount at 3 the pager only asks for positions 0 to 2; any other position
            // would get a plain empty Fragment.
            switch (position){
                case 0:
                    return new MainFirstPageFragment();
                case 1:
                    return new HomeWorkFragment();
                case 2:
                    return new MessageFragment();
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // No page has a title.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
