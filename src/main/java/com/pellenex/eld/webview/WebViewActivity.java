/*
 * Opens a help page in a tabbed activity that is usable before login. onCreate inflates the drawer
 * and view-pager layout, binds views, creates the presenter, records whether the launch intent
 * carried the login key, and then calls initUI. The pager holds one fragment that loads a fixed
 * help address, with tabs hidden and swiping turned off. The toolbar arrow closes the activity.
 * Progress callbacks are passed to the base class's loading hooks.
 */
package com.pellenex.eld.webview;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedActivity;
import com.pellenex.eld.base.BaseView;

/**
 * Activity showing the help page in a single web view tab.
 */
public class WebViewActivity extends BaseTabbedActivity implements LegalView {

    /**
     * Only the presence of this key is checked and its value is never read, so any extra stored
     * under it sets mIsFromLogin.
     */
    public static final String EXTRA_IS_FROM_LOGIN = "extra_is_from_login";

    private WebViewPresenter mPresenter;
    private boolean mIsFromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_viewpager);
        setCanBeUsedWithoutLogin(true);
        ButterKnife.bind(this);

        mPresenter = new WebViewPresenterImpl(this);
        // The chain is checked left to right, so a missing intent or extras bundle leaves
        // mIsFromLogin false instead of throwing.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(EXTRA_IS_FROM_LOGIN)) {
            mIsFromLogin = true;
        }

        initUI();
    }

    /**
     * Setup UI after View Did Load
     */
    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        // The cast needs the toolbar to sit inside an AppBarLayout. Setting the scroll flags to
        // zero pins the toolbar so it no longer scrolls away with the page.
        AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        mParams.setScrollFlags(0);
        mToolbar.setLayoutParams(mParams);
        setTitle(getString(R.string.need_help));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow finishes the activity instead of navigating to a parent screen, so
            // the user returns to whichever screen launched it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        onLoadingStart();
    }

    @Override
    public void hideProgress() {
        onLoadingFinish();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * Sets up the ViewPager for tab management
     *
     * @param viewPager Viewpager used for TabbedActivity implementations.
     */
    @Override
    protected void setupViewPager(ViewPager viewPager) {
        // A single fragment is added, and tabs and swiping are switched off, so the pager acts as
        // a plain container for one page.
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        WebViewFragment fragment = WebViewFragment.newInstance("https://help.example/support/support-and-training/");
        adapter.addFragment(fragment, getString(R.string.need_help));
        viewPager.setAdapter(adapter);
        setTabsVisible(false);
        setSwipeEnable(false);
    }
}
