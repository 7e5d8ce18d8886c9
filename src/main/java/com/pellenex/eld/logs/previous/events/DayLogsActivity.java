/*
 * Shows one day's driver log as three swipeable tabs (event list, violations and certification)
 * for the date passed in the launching intent. onCreate reads the date and the certify flag once.
 * Each onResume then re-checks whether that date has an active certificate for the primary user
 * and refreshes the action bar title. Every tab fragment gets the same date under the argument key
 * it reads, and the certify tab reports back through setHasCertification and requestChangeTab.
 * When a child screen returns RESULT_OK, the event list reloads and, if the day was certified, the
 * driver is asked to recertify.
 */
package com.pellenex.eld.logs.previous.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedActivity;
import com.pellenex.eld.inspection.DotInspectionActivity;
import com.pellenex.eld.logs.previous.events.certify.LogCertifyFragment;
import com.pellenex.eld.logs.previous.events.list.ListEventFragment;
import com.pellenex.eld.logs.previous.events.list.all.AllLogsActivity;
import com.pellenex.eld.logs.previous.events.warning.ViolationsFragment;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.user.User;

import java.util.Calendar;

import timber.log.Timber;

public class DayLogsActivity extends BaseTabbedActivity implements View.OnClickListener, LogCertifyFragment.ChangeTabRequest {

    /**
     * Intent extra keys. AllLogsActivity is launched with the same date key, and the certify flag
     * opens the screen on the certification tab.
     */
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_CERTIFY = "extra_certify";
    private static final String TAG = "LogsDetailActivity";

    /**
     * Pager positions. They match the order of the addFragment calls in setupViewPager, and
     * setCurrentItem and getFragment(TAB_LOGS) rely on that order.
     */
    private static final int TAB_LOGS = 0;
    private static final int TAB_WARNING = 1;
    private static final int TAB_CERTIFY = 2;
    private static final int TAB_DATA_ENTRIES = 3;

    /**
     * Stays empty when no date extra is given. In that case setDateTitle leaves the action bar
     * title unchanged.
     */
    String mDate = "";
    boolean mCertify = false;
    /**
     * Recomputed on every resume and updated by the certify tab. onActivityResult reads it to
     * decide whether to ask for recertification.
     */
    boolean mHasCertification = false;

    TabLayout mTabs;

    TabAdapter mTabAdapter;
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);

        ButterKnife.bind(this);

        mUser = User.getPrimaryUser();

        // The hasExtra check keeps the empty default instead of the null that getStringExtra would
        // return for a missing key.
        if (getIntent().hasExtra(EXTRA_DATE)) {
            mDate = getIntent().getStringExtra(EXTRA_DATE);
        }

        mCertify = getIntent().getBooleanExtra(EXTRA_CERTIFY, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so a certification made on another screen is
        // reflected when the driver comes back.
        initData();
        initUI();
    }

    @Override
    public void initData() {
        super.initData();
        // mUser must be non-null here, because the driver id is taken from it without a check.
        mHasCertification = Certification.hasActiveCertificateForDate(mDate, mUser.getDriverId());
    }

    @Override
    public void initUI() {
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        setDateTitle();
    }

    @Override
    protected void setupViewPager(final ViewPager viewPager) {
        mTabAdapter = new TabAdapter(getSupportFragmentManager());

        // Fixed mode gives every tab the same width instead of letting the strip scroll.
        mTabs.setTabMode(TabLayout.MODE_FIXED);

        mTabAdapter.addFragment(getFragment(TAB_LOGS, ListEventFragment.class.getName()), getString(R.string.tab_logs));
        mTabAdapter.addFragment(getFragment(TAB_WARNING, ViolationsFragment.class.getName()), getString(R.string.tab_warning));
        mTabAdapter.addFragment(getFragment(TAB_CERTIFY, LogCertifyFragment.class.getName()), getString(R.string.tab_certify));
        viewPager.setAdapter(mTabAdapter);

        // The jump to the certify tab is posted to run 200 ms later with a smooth-scroll
        // animation, after the adapter has been set.
        if (mCertify) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(TAB_CERTIFY, true);
                }
            }, 200);
        }
    }

    /**
     * Each fragment reads the date under its own key. Logs uses "fragment_date", warnings use
     * "arg_date", and certify uses LogCertifyFragment.ARG_DATE. Any other position gets an empty
     * bundle.
     */
    private Fragment getFragment(int pos, String className) {
        Bundle b = new Bundle();

        if (pos == TAB_LOGS) {
            b.putString("fragment_date", mDate);
        }
        if (pos == TAB_WARNING) {
            b.putString("arg_date", mDate);
        }
        if (pos == TAB_CERTIFY) {
            b.putString(LogCertifyFragment.ARG_DATE, mDate);
        }

        return Fragment.instantiate(this, className, b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all_logs, menu);
        return true;
    }

    /**
     * Each handled item breaks out of the switch and still falls through to super, whose result is
     * returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_all_logs:
                System.gc();
                allLogs();
                break;
            case R.id.menuitem_dot_inspection:
                System.gc();
                openDotInspection();
                break;
            case android.R.id.home:
                System.gc();
                finish();
                // The slide-down animation replaces the default exit transition when going back
                // home.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDotInspection() {
        Intent intent = new Intent(this, DotInspectionActivity.class);
        startActivity(intent);
    }

    public void allLogs() {
        Intent intent = new Intent(this, AllLogsActivity.class);
        intent.putExtra(EXTRA_DATE, mDate);
        startActivity(intent);
    }

    /**
     * A non-empty date is titled with the today_log string when it is today. Any other date uses
     * the pattern "EEE',' MMMM dd", so a Monday in January would read like "Mon, January 05".
     */
    public void setDateTitle() {
        if (mDate != null && !mDate.isEmpty()) {
            Calendar cal = Event.eventDateToCalendar(mDate);
            String dateString;
            if (Event.eventDateIsToday(mDate)) {
                dateString = getString(R.string.today_log);
            } else {
                dateString = DateUtils.millisToDateString(cal.getTimeInMillis(), "EEE',' MMMM dd");
            }
            Timber.d("Log Day: " + mDate + " / " + dateString);
            getSupportActionBar().setTitle(dateString);
        }
    }

    /**
     * Called by LogCertifyFragment after a certify or uncertify request succeeds or fails, so this
     * flag follows the fragment's own state.
     */
    public void setHasCertification(boolean b) {
        Timber.d("setHasCertification: " + b + " / date: " + mDate);
        mHasCertification = b;
    }

    /**
     * Reacts to any request code, but only on RESULT_OK. The cast assumes position TAB_LOGS holds
     * the ListEventFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ((ListEventFragment) mTabAdapter.getFragment(TAB_LOGS)).loadData();
            Timber.tag("InvalidateCertification").d("onActivityResult: Has Certification: %s / date: %s", mHasCertification, mDate);
            // The flag is cleared before the dialog is shown, so a second result does not prompt
            // again until onResume recomputes it.
            if (mHasCertification) {
                mHasCertification = false;
                onCertificationInvalidated();
            }
        }
    }

    /**
     * Yes dismisses the dialog and animates to the certify tab. Not ready only dismisses it.
     */
    public void onCertificationInvalidated() {
        showDialogWithCallback(getString(R.string.title_attention), getString(R.string.message_you_must_recertify),
                getString(R.string.button_yes), getString(R.string.not_ready),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        goToCertification();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
    }

    public void goToCertification() {
        getViewPager().setCurrentItem(TAB_CERTIFY, true);
    }

    /**
     * Called by the certify tab to send the driver back to the event list.
     */
    @Override
    public void requestChangeTab() {
        getViewPager().setCurrentItem(TAB_LOGS, true);
    }
}
