package com.pellenex.eld.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a tab strip (id tabs) over a pager (id viewpager). The first initUI hands the pager
 * to setupViewPager, which sets its adapter, and ties the tabs to it; later calls keep both.
 */
public abstract class BaseTabbedActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    protected abstract void setupViewPager(ViewPager viewPager);

    @Override
    public void initUI() {
        super.initUI();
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

    public void setTabMode(int mode) {
        mTabLayout.setTabMode(mode);
    }

    public void setTabsVisible(boolean visible) {
        mTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Takes effect when the pager is a NonSwipeableViewPager. */
    public void setSwipeEnable(boolean enable) {
        if (mViewPager instanceof NonSwipeableViewPager) {
            ((NonSwipeableViewPager) mViewPager).setIsSwipeAble(enable);
        }
    }

    /**
     * Pages with their tab titles. Pages can be replaced: clearFragments, addFragment, then
     * notifyDataSetChanged shows the new pages.
     */
    public static class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();
        private final List<Long> mIds = new ArrayList<>();
        private long mNextId;

        public TabAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitles.add(title);
            mIds.add(mNextId++);
        }

        public void clearFragments() {
            mFragments.clear();
            mTitles.clear();
            mIds.clear();
        }

        public Fragment getFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        /** Unique per added page, so a replaced page is never mistaken for the one it replaced. */
        @Override
        public long getItemId(int position) {
            return mIds.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = mFragments.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }
    }
}
