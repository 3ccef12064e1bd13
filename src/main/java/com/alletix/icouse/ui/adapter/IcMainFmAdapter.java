/*
 * Supplies fragments for a view pager by position, taking the page count and each page title from
 * IcString.MAIN_TITLES.
 */
package com.alletix.icouse.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alletix.icouse.IcString;
import com.alletix.icouse.ui.fragment.IcRecommendFragment;

public class IcMainFmAdapter extends FragmentPagerAdapter {

    public IcMainFmAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0 to 3 each build a new IcRecommendFragment, so a title array longer than four
        // would get null pages past index 3.
        switch (position) {
            case 0:
                fragment = new IcRecommendFragment();
                break;
            case 1:
                fragment = new IcRecommendFragment();
                break;
            case 2:
                fragment = new IcRecommendFragment();
                break;
            case 3:
                fragment = new IcRecommendFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The title array's length sets the page count, so getItem and getPageTitle are only asked
        // for indexes inside that array.
        return IcString.MAIN_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return IcString.MAIN_TITLES[position];
    }
}
