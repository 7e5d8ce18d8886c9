/*
 * Hosts the logs screen as four view-pager tabs: previous logs, unidentified events, driver edits
 * and carrier edits. Each time the screen starts, it asks its presenter for pending
 * "TEAM_USER_EDIT" patch transactions. When the presenter reports a non-empty list of that type,
 * the screen shows a dialog once that offers to jump to the driver-edit tab. The tab constants
 * serve both as pager positions and as the type argument passed to the shared edit fragment, so
 * they must match the order in which setupViewPager adds the fragments.
 */
package com.pellenex.eld.logs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.inspection.DotInspectionActivity;
import com.pellenex.eld.logs.edit.DriverCarrierEditFragment;
import com.pellenex.eld.logs.previous.PreviousLogsFragment;
import com.pellenex.eld.logs.unidentified.ListUnidentifiedEventFragment;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public class ListLogsActivity extends BaseTabbedActivity implements ListLogsView {

    /**
     * Pager positions, in the order setupViewPager adds the fragments; TAB_DRIVER_EDIT and
     * TAB_CARRIER_EDIT are also stored in the edit fragment's ARG_TYPE argument.
     */
    public static final int TAB_LOGS = 0;
    public static final int TAB_UNIDENTIFIED_LOG = 1;
    public static final int TAB_DRIVER_EDIT = 2;
    public static final int TAB_CARRIER_EDIT = 3;
    private static final String TAG = ListLogsActivity.class.getSimpleName();
    User mUser;
    ListLogsPresenter mPresenter;
    TabAdapter mTabAdapter;
    private GeneralPrefManager mGeneralPrefManager;
    /**
     * Limits the driver-edit dialog to one showing per activity instance, even though onStart
     * fetches again each time the activity becomes visible.
     */
    boolean yetAskedDriverEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        ButterKnife.bind(this);

        mUser = User.getPrimaryUser();
        // Created in onCreate so that it already exists when onStart issues the first fetch.
        mPresenter = new ListLogsPresenterImpl(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so the preference manager is fetched again and the action bar
        // is set up again each time.
        initData();
        initUI();
    }

    @Override
    public void initData() {
        super.initData();
        mGeneralPrefManager = GeneralPrefManager.getDefault(this);
    }

    @Override
    public void initUI() {
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start while a primary user exists. The result arrives in
        // onFetchPatchTransactionSuccess, which reacts only to this transaction type and only to
        // a non-empty list.
        if (mUser != null) mPresenter.fetchPatchTransaction( mUser.getUserToken(), mUser.getDriverId(), "TEAM_USER_EDIT" );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The DOT inspection menu is inflated only when a primary user exists and is a driver.
        if (mUser != null && mUser.isDriver()) getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen with the same slide-down exit animation that the
            // back button uses.
            case android.R.id.home: {
                System.gc();
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                return true;
            }
            case R.id.menuitem_dot_inspection: {
                openDotInspection();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDotInspection(){
        Intent intent = new Intent(this, DotInspectionActivity.class);
        startActivity(intent);
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        // A limit of 4 is at least the number of tabs, so all four fragments stay alive and
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);

        mTabAdapter = new TabAdapter(getSupportFragmentManager());
        mTabAdapter.addFragment(getFragment(TAB_LOGS), getString(R.string.tab_logs));
        mTabAdapter.addFragment(getFragment(TAB_UNIDENTIFIED_LOG), getString(R.string.tab_unidentified_logs));

        mTabAdapter.addFragment(getFragment(TAB_DRIVER_EDIT), getString(R.string.tab_driver_edit));
        mTabAdapter.addFragment(getFragment(TAB_CARRIER_EDIT), getString(R.string.tab_carrier_edits));

        viewPager.setAdapter(mTabAdapter);
    }

    /**
     * Builds a new fragment for a tab index. Both edit tabs share DriverCarrierEditFragment and
     * differ only in ARG_TYPE, which holds the tab index itself (2 or 3). Any index outside 0 to 3
     * returns null.
     */
    public Fragment getFragment(int position) {
        Bundle args = new Bundle();
        Fragment fragment = null;
        switch (position) {
            case TAB_LOGS: {
                fragment = Fragment.instantiate(this, PreviousLogsFragment.class.getName(), args);
            }
            break;
            case TAB_UNIDENTIFIED_LOG: {
                fragment = Fragment.instantiate(this, ListUnidentifiedEventFragment.class.getName(), args);
            }
            break;
            case TAB_DRIVER_EDIT: {
                args.putInt(DriverCarrierEditFragment.ARG_TYPE, TAB_DRIVER_EDIT);
                fragment = Fragment.instantiate(this, DriverCarrierEditFragment.class.getName(), args);
            }
            break;
            case TAB_CARRIER_EDIT: {
                args.putInt(DriverCarrierEditFragment.ARG_TYPE, TAB_CARRIER_EDIT);
                fragment = Fragment.instantiate(this, DriverCarrierEditFragment.class.getName(), args);
            }
            break;
        }

        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the slide-down animation applies to the
        // finishing activity.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
        System.gc();
    }

    /**
     * Shows the driver-edit prompt at most once. Choosing yes dismisses the dialog and scrolls the
     * pager to the driver-edit tab; "not ready" only dismisses it.
     */
    public void goShowAlertAndGoToDriverEdits(){
        if( yetAskedDriverEdit ) return;

        yetAskedDriverEdit = true;

        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_you_have_driver_edits),
                getString(R.string.button_yes),
                getString(R.string.not_ready),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        // The position is 2, which works because the driver-edit fragment is the
                        // third one added in setupViewPager.
                        getViewPager().setCurrentItem(TAB_DRIVER_EDIT, true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                }
        );
    }

    @Override
    public void onFetchPatchTransactionSuccess(List<PatchTransaction> listPatchTransaction, String transactionType) {
        // Results of any other transaction type, and empty lists, are ignored.
        if( transactionType.equals("TEAM_USER_EDIT") && !listPatchTransaction.isEmpty() ){
            goShowAlertAndGoToDriverEdits();
        }
    }

    /**
     * This handler and the ones below do nothing, so a failed fetch simply means no dialog
     * appears.
     */
    @Override
    public void onFetchPatchTransactionError(String message) {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onAuthError() {

    }
}
