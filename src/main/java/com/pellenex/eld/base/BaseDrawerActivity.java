/*
 * Adds a side navigation drawer to the screens that extend this activity. initUI makes the action
 * bar's home button open the drawer and installs the item listener. Each onResume registers a
 * local logout receiver, rebuilds the drawer header for the primary and secondary users, and
 * subscribes so the header is rebuilt whenever the most-recent-event cache emits; onPause
 * unregisters the receiver. While the primary user is driving, drawer selections are refused.
 * Logging out from the drawer first runs the certification check. mDrawerLayout and
 * mNavigationView are assigned only in initUI, so initUI must run before onResume,
 * setCurrentNavItem or lockDrawer use them.
 */
package com.pellenex.eld.base;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.authentication.trip.TripDetailsActivity;
import com.pellenex.eld.chat.list.MessageListActivity;
import com.pellenex.eld.contact.ContactActivity;
import com.pellenex.eld.documents.list.DocumentListActivity;
import com.pellenex.eld.dvir.list.ListDvirActivity;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.ifta.list.FuelListActivity;
import com.pellenex.eld.inspection.DotInspectionActivity;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.settings.SettingsListActivity;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class BaseDrawerActivity extends BaseActivity {
    PercentRelativeLayout mLayoutAccountView;
    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    boolean mLocked;
    /**
     * Menu id of the screen this activity stands for, home by default. The listener compares it
     * with the tapped item to detect a reselection, and puts the check mark back on it after
     * navigating away.
     */
    int mCurrentPosition = R.id.nav_home;
    TextView mTextviewFooter;

    RelativeLayout mLayoutHosRuleHelper;
    ImageView mImageViewHosRuleHelper;
    TextView mTextViewHosRuleHelper;
    ImageView mImageViewDriver1;
    ImageView mImageViewDriver2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs mNavigationView, so call it only after initUI.
     */
    protected void setCurrentNavItem(int navItem) {
        mCurrentPosition = navItem;
        mNavigationView.setCheckedItem(navItem);
    }

    @Override
    public void initUI() {
        super.initUI();
        ActionBar actionBar = getSupportActionBar();
        // The menu icon replaces the up arrow, and onOptionsItemSelected turns the home press into
        // opening the drawer.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mTextviewFooter = findViewById(R.id.textview_footer);
        // The footer string resource is parsed as HTML, so any markup in it is shown styled rather
        // than as raw tags.
        Spanned text = Html.fromHtml(getString(R.string.created_by_pellenex));
        mTextviewFooter.setText(text);

        // The item listener is installed only when the layout has a nav_view.
        if (mNavigationView != null) {
            setupDrawerContent(mNavigationView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; every other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {

                    User primaryUser = User.getPrimaryUser();
                    Timber.d("&&& isDriving setupDrawerContent");

                    // A driving primary user may not navigate at all. If this is not the home
                    // screen, the user is sent to HomeActivity; CLEAR_TOP brings an existing home
                    // instance forward and drops the screens above it. The toast appears in both
                    // cases.
                    if (primaryUser != null && primaryUser.isDriving()) {
                        if (mCurrentPosition != R.id.nav_home) {
                            Intent intent = new Intent(BaseDrawerActivity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            mDrawerLayout.closeDrawers();
                        }

                        toast(R.string.not_allowed_while_driving);
                        // Returning true lets NavigationView check the tapped item, so the home
                        // item is re-checked 50 ms later to undo that.
                        mNavigationView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNavigationView.setCheckedItem(R.id.nav_home);
                            }
                        }, 50);

                        return true;
                    }

                    if (mCurrentPosition == menuItem.getItemId()) {
                        // If the user selected the current navigation menu again, don't do anything
                        // Just close the navigation drawer
                        mDrawerLayout.closeDrawers();

                        return true;
                    }

                    // Handle navigation view item clicks here.
                    menuItem.setChecked(true);

                    Intent intent = null;

                    // An id missing from this switch leaves intent null, so nothing is started but
                    // the drawer still closes below.
                    switch (menuItem.getItemId()) {
                        case R.id.nav_home:
                            intent = new Intent(BaseDrawerActivity.this, HomeActivity.class);
                            break;
                        case R.id.nav_trip:
                            intent = new Intent(BaseDrawerActivity.this, TripDetailsActivity.class);
                            intent.putExtra("EXTRA_FROM_NAV", true);
                            break;
                        case R.id.nav_backoffice:
                            String address = "https://www.eld-backoffice.example/";
                            // An implicit VIEW intent for a web address has to be resolved by
                            // another installed app, which is why starting it is wrapped in a try
                            // block below.
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(address));
                            break;
                        case R.id.nav_settings:
                            intent = new Intent(BaseDrawerActivity.this, SettingsListActivity.class);
                            break;
                        case R.id.nav_contact:
                            intent = new Intent(BaseDrawerActivity.this, ContactActivity.class);
                            break;
                        case R.id.nav_dot_inspect:
                            intent = new Intent(BaseDrawerActivity.this, DotInspectionActivity.class);
                            break;
                        case R.id.nav_logout:
                            intent = new Intent(BaseDrawerActivity.this, AccessDongleActivity.class);
                            break;
                        case R.id.nav_message:
                            intent = new Intent(BaseDrawerActivity.this, MessageListActivity.class);
                            break;
                        case R.id.nav_docs:
                            intent = new Intent(BaseDrawerActivity.this, DocumentListActivity.class);
                            break;
                        case R.id.nav_dvir:
                            intent = new Intent(BaseDrawerActivity.this, ListDvirActivity.class);
                            break;
                        case R.id.nav_fuel:
                            intent = new Intent(BaseDrawerActivity.this, FuelListActivity.class);
                            break;
                    }

                    if (intent != null) {
                        // The web link has no CLEAR_TOP flag because it leaves this app's own back
                        // stack.
                        if (menuItem.getItemId() == R.id.nav_backoffice) {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No installed app can open the address, so the user gets an
                                // attention dialog instead of a crash.
                                showDialog(getString(R.string.title_attention), getString(R.string.message_invalid_intent_view));
                            }
                        } else if (menuItem.getItemId() == R.id.nav_logout) {
                            showExemptionEnableDialog();
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                    // Reached on every path that did not return early, unknown ids included.
                    mDrawerLayout.closeDrawers();
                    // This activity stays in the back stack, so after 100 ms its own item is
                    // checked again. Returning to it later then shows the right entry.
                    mNavigationView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNavigationView.setCheckedItem(mCurrentPosition);
                        }
                    }, 100);

                    System.gc();
                    return true;
                });
    }

    /**
     * A driver goes through verifyCertification in logout mode. When exemptions are enabled for
     * the current account, a notice is shown first and its OK button continues into the same
     * check. Any other user is logged out at once.
     */
    public void showExemptionEnableDialog() {
        User user = User.getPrimaryUser();
        if (user != null && user.isDriver()) {
            if (!user.isExemptionEnable(Account.getCurrentAccountId())) {
                verifyCertification(false, user.getDriverId());
            } else {
                showDialogWithCallback(getString(R.string.notice),
                        getString(R.string.exemptions_enabled),
                        getString(R.string.button_ok),
                        null,
                        view -> {
                            dismissDialog();
                            verifyCertification(false, user.getDriverId());
                        },
                        null);
            }
        } else {
            logoutAndFinish();
        }
    }

    /**
     * Serves two modes. With isLoginControl true it is a login-time reminder: it is skipped once a
     * driver's reminder is flagged as shown, and it never logs out. With isLoginControl false it
     * is the logout path: it ends in logoutAndFinish unless the user chooses to certify a day.
     */
    public void verifyCertification(boolean isLoginControl, long driverId) {
        GeneralPrefManager generalPrefManager = GeneralPrefManager.getDefault(this);

        // The first-entry key defaults to true when absent. A driver's first login-time call only
        // sets the shown flag and stores false, then returns without a dialog. Later login-time
        // calls are then stopped at the check below by that same shown flag.
        if (isLoginControl &&
                generalPrefManager.getBoolean("key_enter_for_the_first_time_" + driverId).getOr(true)) {
            Certification.setAlertCertificationWasShowed(driverId);
            generalPrefManager.getBoolean("key_enter_for_the_first_time_" + driverId).put(false).commit();
            return;
        }

        Timber.d("Certification.alertCertificationWasShowed " + Certification.alertCertificationWasShowed(driverId) + " / " + isLoginControl);
        // At login the shown flag is set before the dialog appears, so closing the dialog with
        // either button still counts as shown.
        if (Certification.alertCertificationWasShowed(driverId) && isLoginControl) {
            return;
        } else if (isLoginControl) {
            Certification.setAlertCertificationWasShowed(driverId);
        }

        // Dates come in the format Event.calendarToEventDate produces, so a plain string
        // comparison finds today. Only the first match is removed. For example, uncertified
        // [yesterday, today] leaves [yesterday], which prompts; [today] alone leaves an empty
        // list, which does not.
        List<String> listUncertified = Certification.getListDateUncertified(driverId);

        String dateToday = Event.calendarToEventDate(Calendar.getInstance());

        for (int i = 0; i < listUncertified.size(); i++) {
            if (listUncertified.get(i).equals(dateToday)) {
                listUncertified.remove(i);
                break;
            }
        }

        // Yes opens the oldest remaining entry, index 0. Not ready logs the user out in logout
        // mode, and at login it only closes the dialog.
        if (!listUncertified.isEmpty()) {
            showDialogWithCallback(getString(R.string.title_attention),
                    getString(R.string.message_you_must_certify_previous),
                    getString(R.string.button_yes),
                    getString(R.string.not_ready),
                    view -> {
                        dismissDialog();
                        goToCertification(listUncertified.get(0));
                    },
                    view -> {
                        dismissDialog();
                        if (!isLoginControl) {
                            logoutAndFinish();
                        }
                    });
        } else if (!isLoginControl) {
            // Nothing left to certify: logout mode ends the session directly, and login mode does
            // nothing.
            logoutAndFinish();
        }
    }

    /**
     * Opens the day log for eventDate in certify mode. This activity is not finished, so the
     * logout that led here does not take place.
     */
    public void goToCertification(String eventDate) {
        Intent intent = new Intent(this, DayLogsActivity.class);
        intent.putExtra("extra_date", eventDate);
        intent.putExtra("extra_certify", true);

        startActivity(intent);
    }

    /**
     * Empty hook, called when the local logout broadcast arrives while this activity is resumed;
     * subclasses may override it.
     */
    public void onLogout() {

    }

    /**
     * With no primary user, the app restarts at AccessDongleActivity on a cleared task and this
     * activity finishes. Otherwise the header views are cached in fields so that onHosRuleUpdated
     * can refresh them later.
     */
    public void setupAccountViewPrimary() {
        Timber.d("&&& isDriving setupAccountViewPrimary");
        User user = User.getPrimaryUser();
        if (user == null) {
            Intent intent = new Intent(this, AccessDongleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        mLayoutAccountView = (PercentRelativeLayout) mNavigationView.getHeaderView(0);
        mImageViewDriver1 = mLayoutAccountView.findViewById(R.id.image_profile);

        mLayoutHosRuleHelper = mLayoutAccountView.findViewById(R.id.layout_hos_rule);
        mImageViewHosRuleHelper = mLayoutAccountView.findViewById(R.id.image_hos_rule_flag);
        mTextViewHosRuleHelper = mLayoutAccountView.findViewById(R.id.text_hos_rule_name);
        // The HoS rule flag and name come from getHosRule(), and tapping the rule row opens the
        // picker.
        mImageViewHosRuleHelper.setImageResource(getHosRule().getResDrawable());
        mTextViewHosRuleHelper.setText(getHosRule().getResName());
        mLayoutHosRuleHelper.setOnClickListener(view -> openHoSRulePicker());

        mImageViewDriver1.setOnClickListener(view -> {
            if (mImageViewDriver1.getId() == view.getId()) {
                mDrawerLayout.closeDrawers();
                Intent intent = new Intent(this, EditProfileActivity.class);
                intent.putExtra("type", 119);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The name is lowercased first so that toCamelCaseWords works from uniform case.
        String text = user.getPerson().getName().toLowerCase();
        text = StringUtils.toCamelCaseWords(text);
        ((TextView) mLayoutAccountView.findViewById(R.id.nav_header_title)).setText(text);

        // Drivers get their most recent status as subtitle; any other user gets the support label.
        String userText = null;
        if (user != null) {
            if (user.isDriver()) {
                userText = user.getMostRecentStatus(this);
            }
        } else {
            userText = getString(R.string.login);
        }

        if (user != null && !user.isDriver()) {
            userText = getString(R.string.support);
        }

        ((TextView) mLayoutAccountView.findViewById(R.id.nav_header_subtitle)).setText(userText);
        // The second-driver slot is shown only when the primary user is a driver.
        mLayoutAccountView.findViewById(R.id.nav_layout_profile_2).setVisibility(user == null ? View.GONE : user.isDriver() ? View.VISIBLE : View.GONE);

        // DOT inspection and fuel entries are visible only to drivers.
        Menu menu = mNavigationView.getMenu();
        MenuItem item = menu.findItem(R.id.nav_dot_inspect);
        item.setVisible(user.isDriver());

        menu = mNavigationView.getMenu();
        item = menu.findItem(R.id.nav_fuel);
        item.setVisible(user.isDriver());

        // A valid photo is fetched with the install token through loadImage; otherwise the default
        // picture is set.
        if (user != null && user.getPerson().isValidProfilePhoto()) {
            String url = "https://ws.eld-backoffice.example/" + user.getPerson().getImageFileUrl();
            loadImage(url, (ImageView) mLayoutAccountView.findViewById(R.id.image_profile));
        } else {
            ((ImageView) mLayoutAccountView.findViewById(R.id.image_profile)).setImageResource(R.drawable.ic_default_profile_picture_white);
        }

        // While driving, items switch to red1_50, matching the listener that refuses selections in
        // that state; otherwise red1 is used.
        if (user != null && user.isDriving()) {
            mNavigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.red1_50)));
            mNavigationView.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.red1_50)));
        } else {
            mNavigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.red1)));
            mNavigationView.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.red1)));
        }
    }

    @Override
    protected void onHosRuleUpdated() {
        super.onHosRuleUpdated();

        // The header fields stay null until setupAccountViewPrimary has run, so an update arriving
        // earlier is ignored.
        if (mImageViewHosRuleHelper != null) {
            mImageViewHosRuleHelper.setImageResource(getHosRule().getResDrawable());
            mTextViewHosRuleHelper.setText(getHosRule().getResName());
        }
    }

    /**
     * Fills the co-driver slot. When a secondary user exists, a tap calls user.save(true) and
     * returns home, finishing this activity. When there is none, the tap opens login, but only
     * while the vehicle is not in motion.
     */
    private void setupAccountViewSecondary() {
        mLayoutAccountView = (PercentRelativeLayout) mNavigationView.getHeaderView(0);
        mImageViewDriver2 = mLayoutAccountView.findViewById(R.id.image_profile_2);

        User user = User.getSecondaryUser();
        mImageViewDriver2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageViewDriver2.getId() == v.getId()) {
                    mDrawerLayout.closeDrawers();
                    // Only adding a co-driver is refused while the vehicle is moving; switching to
                    // an existing one is not checked.
                    if (user == null && TruckData.getInstance().isVehicleInMotion()) {
                        toast(R.string.not_allowed_while_vehicle_in_motion);
                        return;
                    }

                    if (user != null) {
                        user.save(true);
                        goToHome();
                    } else {
                        goToLogin();
                    }
                }
            }
        });

        String text;
        if (user == null) {
            text = getString(R.string.login);
        } else {
            text = user.getPerson().getName().toLowerCase();
        }
        text = StringUtils.toCamelCaseWords(text);
        ((TextView) mLayoutAccountView.findViewById(R.id.nav_header_title_2)).setText(text);

        if (user != null && user.getPerson().isValidProfilePhoto()) {
            String url = "https://ws.eld-backoffice.example/" + user.getPerson().getImageFileUrl();
            loadImage(url, (ImageView) mLayoutAccountView.findViewById(R.id.image_profile_2));
        } else {
            ((ImageView) mLayoutAccountView.findViewById(R.id.image_profile_2)).setImageResource(R.drawable.ic_default_profile_picture_white);
        }
    }

    /**
     * CLEAR_TOP together with finish() leaves HomeActivity as the visible screen without this
     * activity under it.
     */
    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * No flags are set and this activity is not finished, so back returns here from login.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void loadImage(String url, ImageView imageView) {
        GeneralPrefManager generalPrefManager = GeneralPrefManager.getDefault(this);
        // A missing install token becomes an empty string. The default picture passed below serves
        // as the placeholder for the load.
        String token = generalPrefManager.getString("key_install_token").getOr("");

        ImageUtils.loadAuthImage(this, token, url, imageView, R.drawable.ic_default_profile_picture_white);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The header is rebuilt on every resume, so changes made on other screens show up when
     * returning here. The receiver registered here is removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerLogoutReceiver();
        setupAccountViews();

        subscribeObservables();
    }

    private void setupAccountViews() {
        setupAccountViewPrimary();
        setupAccountViewSecondary();
    }

    private void subscribeObservables() {
        subscribe(subscribeUserMostRecentEventReset());
    }

    /**
     * Work is subscribed on the io scheduler, but results are delivered on the main thread because
     * the handler touches views. The emitted value is ignored: any emission rebuilds both header
     * slots.
     */
    private Disposable subscribeUserMostRecentEventReset() {
        return EldObservables
                .getInstance()
                .userMostRecentEventCacheObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(future -> onUserMostRecentEventReset());
    }

    public void onUserMostRecentEventReset() {
        setupAccountViews();
    }

    /**
     * Locked mode keeps the drawer closed against swipes and shows a back arrow instead of the
     * menu icon. mLocked records the mode last set.
     */
    public void lockDrawer(boolean isLocked) {
        mLocked = isLocked;
        mDrawerLayout.setDrawerLockMode(isLocked
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);

        ActionBar actionBar = getSupportActionBar();
        if (isLocked) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press; only when it is closed does back leave the
        // screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterLogoutReceiver();
    }

    /**
     * Resets the flag so that the next onResume registers the receiver again.
     */
    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        isLogoutReceiverRegistered = false;
    }

    private void registerLogoutReceiver() {
        if (!isLogoutReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver,
                    new IntentFilter("com.pellenex.eld.session.LOGOUT"));
            isLogoutReceiverRegistered = true;
        }
    }

    /**
     * Guards against registering mLogoutReceiver twice between resume and pause.
     */
    boolean isLogoutReceiverRegistered = false;
    /**
     * Listens only for the local logout action, and only while the activity is resumed; every
     * broadcast is forwarded to onLogout.
     */
    BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLogout();
        }
    };

    /**
     * Empty hook with no behaviour here.
     */
    public void exitPersonalUse() {

    }
}
