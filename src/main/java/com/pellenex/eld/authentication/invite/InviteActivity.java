/*
 * Screen where a new user enters an invite key to join. The key and device details go to
 * InvitePresenterImpl, which validates and submits them. It then calls back here to show an error
 * or, on success, to open EditProfileActivity with the invitation's user data. While the screen is
 * resumed, it polls the dongle for CAN data and watches truck data updates so it can warn when the
 * vehicle moves with no one logged in. Leaving through the up arrow or back ends any live
 * Bluetooth connection.
 */
package com.pellenex.eld.authentication.invite;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnotor.protocol.open.app.CanVar;

import butterknife.ButterKnife;

import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.webservice.user.invitation.InvitationResponse;
import com.pellenex.eld.webview.WebViewActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class InviteActivity extends BaseActivity implements InviteView, View.OnClickListener {


    EditText mEditTextInviteKey;
    TextInputLayout mInputInviteKey;
    TextInputLayout mInputFake;
    EditText mEditTextFake;
    TextView mNeedInvite;
    TextView mImportant;
    Button mButtonJoin;
    ImageView mImageTop;

    private InvitePresenter mPresenter;
    GeneralPrefManager mGeneralPrefManager;

    /**
     * Tap count for the debug shortcut; mSecretRunnable sets it back to zero when a second passes
     * without a tap.
     */
    int mSecretCounter = 0;
    /**
     * The limit is checked before the count goes up, so the shortcut fires on tap mClicksToAccess
     * + 1, the tenth tap.
     */
    int mClicksToAccess = 9;
    Handler mSecretHandler = new Handler();
    Runnable mSecretRunnable = () -> mSecretCounter = 0;
    /**
     * Shared instance whose observable feeds onTruckDataUpdated and whose speed check decides
     * whether the driving alert is shown.
     */
    TruckData mTruckData;
    Handler mHandler;
    AlertDialog mAlertStopAndLogin;
    /**
     * Period in milliseconds of the CAN data polling in subscribeRequestSpeed.
     */
    private static final long INTERVAL_ALERT_MOTION_WITHOUT_LOGIN = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setCanBeUsedWithoutLogin(true);
        ButterKnife.bind(this);
        mPresenter = new InvitePresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        mTruckData = TruckData.getInstance();
        mHandler = new Handler();
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        mButtonJoin.setOnClickListener(this);
        mNeedInvite.setOnClickListener(this);
        // The image listener, and with it the tap shortcut, is registered only in debug builds; in
        // other builds the image ignores taps.
        if (BuildConfig.IS_DEBUG_MODE) {
            mImageTop.setOnClickListener(this);
        }
        SpannableString content = new SpannableString(getString(R.string.need_help));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mNeedInvite.setText(content);
        String info = getString(R.string.invite_alert_important);
        content = new SpannableString(getString(R.string.invite_alert));
        // The underline covers only the leading characters, as many as the important string has,
        // so invite_alert must be at least that long or setSpan rejects the range.
        content.setSpan(new UnderlineSpan(), 0, info.length(), 0);
        mImportant.setText(content);
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.join:
                join();
                break;
            case R.id.need_help:
                needInvite();
                break;
            case R.id.image:
                onSecretAccess();
                break;
        }
    }

    // Debug shortcut: repeated taps on the top image fill in an invite key and join
    private void onSecretAccess() {
        // Each tap cancels the pending reset, so the count returns to zero only after a full
        // second with no tap. Taps 1 to 9 raise it to 9, and tap 10 sees 9 >= 9 and joins.
        mSecretHandler.removeCallbacks(mSecretRunnable);
        if (mSecretCounter >= mClicksToAccess) {
            // No reset is posted on this path, so the count stays at its limit and every later tap
            // joins again.
            mEditTextInviteKey.setText("00000000");
            join();
            return;
        } else {
            mSecretCounter++;
            mSecretHandler.postDelayed(mSecretRunnable, 1000);
        }
    }

    private void join() {
        // Before each attempt, sets the key field's tint to mEditTextFake's text colour and clears
        // its error, so only a new invalidKey call shows an error.
        ViewCompat.setBackgroundTintList(mInputInviteKey,
                ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        mInputInviteKey.setErrorEnabled(false);
        mInputInviteKey.setError(null);
        String deviceToken = Device.getDeviceToken(this);
        GeneralPrefManager mGeneralPrefManager = GeneralPrefManager.getDefault(this);
        // Missing preferences become empty strings rather than null and go to the presenter
        // unchanged.
        String deviceKey = mGeneralPrefManager.getString("key_device_key").getOr("");
        String dateInstall = mGeneralPrefManager.getString("key_date_install").getOr("");
        String key = mEditTextInviteKey.getText().toString().trim();
        // The device token goes in as the presenter's id argument.
        mPresenter.invitation(key, deviceToken, deviceKey, dateInstall);
    }

    private void needInvite() {
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    public void goToSignup(InvitationResponse ob) {
        Intent intent = new Intent(this, EditProfileActivity.class);
        // The extras carry the invitation's type and user plus the entered key, read again from
        // the field and trimmed as join did.
        intent.putExtra("type", 911);
        intent.putExtra("user_type", ob.getType());
        intent.putExtra("user", ob.getUser());
        intent.putExtra("user_invite", mEditTextInviteKey.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow drops any open Bluetooth connection before the screen closes.
            if (CommService.getInstance().isBtConnected()) {
                CommService.getInstance().endConnection();
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void invalidKey() {
        ViewCompat.setBackgroundTintList(mInputInviteKey,
                ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        String error = getString(R.string.invalid_invite_key);
        mInputInviteKey.setError(error);
        mInputInviteKey.setErrorEnabled(true);
        mInputInviteKey.invalidate();
    }

    @Override
    public void onInvitationSuccess(InvitationResponse ob) {
        goToSignup(ob);
    }

    @Override
    public void onInvitationError(String message) {
        // InviteInteractorImpl always reports errors with an empty message, so the generic
        // invitation error text is what appears.
        toast(message.isEmpty() ? getString(R.string.message_invitation_error) : message);
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onAuthError() {
    }

    private void showDialogToStopAndLogin() {
        // When the speed check says the truck is stopped, any open alert is dismissed and cleared,
        // so later motion can show it again.
        if (!mTruckData.isVehicleInMotionBasedOnSpeed()) {
            if (mAlertStopAndLogin != null) {
                mAlertStopAndLogin.dismiss();
                mAlertStopAndLogin = null;
            }
            return;
        }

        // While an alert is open, further speed updates do nothing, so at most one alert exists at
        // a time.
        if (mAlertStopAndLogin != null) {
            return;
        }

        // Updates arrive on the main thread, where runOnUiThread runs the block at once, so
        // mAlertStopAndLogin is set before the next update is handled.
        runOnUiThread(() -> {
            mAlertStopAndLogin = showDialogWithCallback(
                    getString(R.string.title_attention),
                    getString(R.string.message_driving_without_login),
                    null,
                    null,
                    null,
                    null);
        });
    }

    public void onTruckDataUpdated(short message) {
        // Only this update code triggers the motion check; every other message value is ignored.
        switch (message) {
            // speed data update
            case CanVar.CAN_VAR_INDEX_SPEED:
                showDialogToStopAndLogin();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeObservables();
    }

    private void subscribeObservables() {
        subscribe(subscribeTruckData(), subscribeRequestSpeed());
    }

    private Disposable subscribeTruckData() {
        // Truck data messages are delivered on the main thread, so onTruckDataUpdated can touch
        // the dialog directly.
        return mTruckData.truckDataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTruckDataUpdated);
    }

    private Disposable subscribeRequestSpeed() {
        // The first request comes after 500 ms and then every 1500 ms, at 500, 2000 and 3500 ms,
        // with time values 0, 1 and 2.
        return Observable.interval(500, INTERVAL_ALERT_MOTION_WITHOUT_LOGIN, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    Timber.d("subscribeRequestSpeed(): time: " + time);
                    DongleHelper.getInstance().requestCanData();
                });
    }

    @Override
    public void onBackPressed() {
        // super closes the screen first, then any open Bluetooth connection ends, as on the up
        // arrow path.
        super.onBackPressed();
        if (CommService.getInstance().isBtConnected()) {
            CommService.getInstance().endConnection();
        }
    }
}
