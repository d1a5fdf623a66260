package com.calrono.www.testmodule.androidx;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 测试页面的ViewPager适配器：按顺序提供各个页面
 */
public class AdapterFragmentViewpage extends FragmentPagerAdapter {

    /**
     * Pages in tab order. The list is held rather than copied, so later changes to it show up in
     * the pager.
     */
    private ArrayList<Fragment> list;

    public AdapterFragmentViewpage(FragmentManager fm, ArrayList<Fragment> list) {
        // Only the page on screen is resumed, so a page refreshes its data when its tab is chosen.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
