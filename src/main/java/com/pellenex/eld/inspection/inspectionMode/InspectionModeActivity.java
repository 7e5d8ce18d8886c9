/*
 * Tabbed inspection screen with one InspectionModeFragment per day, oldest first through today,
 * each given that day's millis under DATE. The day count comes from preferences in onCreate, and
 * the pager is built from it and set to today's tab. When the HOS rule changes and the stored
 * count differs, the tabs are rebuilt and reselected. The toolbar's home arrow closes the screen.
 */
package com.pellenex.eld.inspection.inspectionMode;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.HosRule;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class InspectionModeActivity extends BaseTabbedActivity implements InspectionModeView, View.OnClickListener
        , OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String DATE = "day_millis";

    private static final int REQUEST_SIGNATURE = 911;

    private InspectionModePresenter mPresenter;

    /**
     * Public and static, so one map is shared by every instance and outlives the activity.
     */
    public static Map<String, List<UnidentifiedEvent>> mMapUnidentified = new HashMap<>();

    GeneralPrefManager prefs;
    /**
     * Number of past days shown; there are this many plus one tabs, so it is also the index of
     * today's tab.
     */
    int dotInspectionDays;
    /**
     * Slot i holds the millis passed to tab i, oldest first.
     */
    private long[] arrayDays;
    BaseTabbedActivity.TabAdapter mTabAdapter;
    private ViewPager mViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_mode);

        prefs = GeneralPrefManager.getInstance();
        // Read once here; onHosRuleUpdated compares the stored preference with this copy to decide
        // whether to rebuild.
        dotInspectionDays = prefs.getDotInspectionDays();

        ButterKnife.bind(this);
        mPresenter = new InspectionModePresenterImpl(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        initData();
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hos_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        setTitle(getString(R.string.dot_inspection_mode));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        mViewPager = viewPager;

        mTabAdapter = new TabAdapter(getSupportFragmentManager());

        setupViewPagerAdapter();

        // The adapter is filled before it is attached, so the pager sees every tab from the start.
        mViewPager.setAdapter(mTabAdapter);
        // select the last tab (today) once the pager has laid out
        mViewPager.postDelayed(() -> mViewPager.setCurrentItem(dotInspectionDays), 300);
    }

    private void setupViewPagerAdapter() {
        // i counts up while j counts down, so tab 0 gets the oldest date and the last tab today.
        int i = 0;

        // Clear fragments from viewPager
        mTabAdapter.clearFragments();

        // Plus one for today (j = 0): with 7 days this holds 8 entries, indexes 0 to 7.
        arrayDays = new long[ dotInspectionDays + 1];

        for (int j = dotInspectionDays; j >= 0; j--) {
            // A fresh calendar each pass, so every offset is taken from the current time rather
            // than stacked on the previous pass.
            Calendar calendar = DateUtils.getUtcCalendar();

            // normalize
            calendar.setTimeInMillis(calendar.getTimeInMillis() - Event.getTimezoneOffset(calendar));
            // Only the date moves back j days; the time of day of the shifted current time is
            // kept, so consecutive tabs differ by whole days.
            calendar.add(Calendar.DATE, -j);

            // format
            String dayText = DateUtils.millisToDateString(calendar.getTimeInMillis(), "dd");
            arrayDays[i] = calendar.getTimeInMillis();
            mTabAdapter.addFragment(getFragment(arrayDays[i]), dayText);
            i++;
        }

        // Strictly more days than the US rule gives scrollable tabs; an equal or smaller count
        // keeps them fixed width.
        if(getHosRule().getDotInspectionDays() > HosRule.HOS_US.getDotInspectionDays()) {
            setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            setTabMode(TabLayout.MODE_FIXED);
        }

        // Update viewPager
        mTabAdapter.notifyDataSetChanged();
        mViewPager.invalidate();
    }

    public Fragment getFragment(long dateMillis) {
        Bundle bundle = new Bundle();
        bundle.putLong(DATE, dateMillis);
        Timber.d("initData() getFragment: " + DateUtils.millisToDateString(dateMillis,"yyyy-MM-dd'T'HH:mm:ss"));
        // The fragment is created by class name with the bundle as its arguments.
        return Fragment.instantiate(this, InspectionModeFragment.class.getName(), bundle);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        // Only PROGRESS_DIALOG starts the indicator, while hideProgress always finishes it
        // whatever type was shown.
        switch (type) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;

            default:
                break;
        }
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }



    @Override
    public void onAuthError() {
    }

    @Override
    public void onListLoaded(List<String> listVehicles) {
    }

    @Override
    public void onListError() {
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onItemClick(int position, Object object) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onHosRuleUpdated() {
        super.onHosRuleUpdated();

        int currentNumberOfDays = prefs.getDotInspectionDays();

        if (currentNumberOfDays == dotInspectionDays) // No changes were made
            return;

        dotInspectionDays = currentNumberOfDays;
        Timber.d("onHosRuleUpdated()");

        // Clear fragments from viewPager
        mTabAdapter.clearFragments();

        setupViewPagerAdapter();
        // Two delayed moves: to the first tab after 300 ms, then to the new last tab, today, after
        // 500 ms.
        mViewPager.postDelayed(() -> mViewPager.setCurrentItem(0), 300);
        mViewPager.postDelayed(() -> mViewPager.setCurrentItem(dotInspectionDays), 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
