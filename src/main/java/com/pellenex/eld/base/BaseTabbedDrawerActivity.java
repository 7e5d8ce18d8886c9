/*
 * Finds the pager and the tab strip on the first initUI, lets the subclass fill the pager in
 * setupViewPager, then ties the tabs to the pager.
 */
package com.pellenex.eld.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pellenex.eld.R;

/**
 * Drawer screen with a tab strip (id tabs) over a pager (id viewpager), set up once by the first
 * initUI as in BaseTabbedActivity.
 */
public abstract class BaseTabbedDrawerActivity extends BaseDrawerActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    protected abstract void setupViewPager(ViewPager viewPager);

    @Override
    public void initUI() {
        super.initUI();
        // initUI may run again; the null check keeps the pager from being set up a second time.
        if (mViewPager == null) {
            mViewPager = findViewById(R.id.viewpager);
            mTabLayout = findViewById(R.id.tabs);
            setupViewPager(mViewPager);
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * mTabLayout is set only by initUI, so calling this before initUI throws NullPointerException.
     */
    public void hideTabs() {
        mTabLayout.setVisibility(View.GONE);
    }

    public void showTabs() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    public static class TabAdapter extends BaseTabbedActivity.TabAdapter {
        public TabAdapter(FragmentManager manager) {
            super(manager);
        }
    }
}
