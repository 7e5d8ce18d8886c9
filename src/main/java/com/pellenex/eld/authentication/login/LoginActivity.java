/*
 * Drives the login screen by forwarding typed credentials to a LoginPresenter and, through the
 * LoginView callbacks, checking the returned user against the current account and dongle before
 * routing to carrier selection, vehicle selection or home. A successful login flows through
 * validateUserAccountAndContinue and proceedAuthentication, then optionally the user-token and
 * mobile-token requests, and ends in goToHome. While resumed, the screen listens to CommService
 * connection events and subscribes to truck data, VIN mismatch and a periodic CAN data request.
 * These tint the dongle and server status radios and warn when the vehicle moves with nobody
 * logged in. mUser carries the logged-in user between these asynchronous callbacks.
 */
package com.pellenex.eld.authentication.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnotor.pnd.commlib.CommController;
import br.com.jalnotor.protocol.open.app.CanVar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.ELDApplication;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.carrier.SelectCarrierActivity;
import com.pellenex.eld.authentication.forgotPass.ForgotPassActivity;
import com.pellenex.eld.authentication.invite.InviteActivity;
import com.pellenex.eld.authentication.vehicle.SelectVehicleActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.events.intermediate.IntermediateEventPresenter;
import com.pellenex.eld.events.intermediate.IntermediateEventPresenterImpl;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.webview.WebViewActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener,
    CommService.CommListener {

  /**
   * Period in milliseconds of the CAN data polling started in subscribeRequestSpeed; the first
   * poll comes after 500 ms, then one every 1500 ms.
   */
  private static final long INTERVAL_ALERT_MOTION_WITHOUT_LOGIN = 1500;

  /**
   * User from the last successful login, read by every later step of the login chain; it is set
   * back to null when the account-mismatch dialog is confirmed, so it must be set before goToHome
   * or the token callbacks run.
   */
  User mUser;

  @BindView(R.id.etlogin)
  EditText mEditTextLogin;

  @BindView(R.id.password)
  EditText mEditTextPass;

  /**
   * Read only for its current text color, which login uses to reset the tint of both input layouts
   * after an earlier error.
   */
  @BindView(R.id.edit_text_fake)
  EditText mEditTextFake;

  @BindView(R.id.inputLogin)
  TextInputLayout mInputLogin;

  @BindView(R.id.inputPassword)
  TextInputLayout mInputPassword;

  @BindView(R.id.need_help)
  TextView mNeedInvite;

  @BindView(R.id.image)
  ImageView mImageTop;

  @BindView(R.id.login)
  Button mButtonLogin;

  @BindView(R.id.invite)
  Button mButtonInvite;

  @BindView(R.id.status_server)
  AppCompatRadioButton mRadioServerStatus;

  @BindView(R.id.status_dongle)
  AppCompatRadioButton mRadioDongleStatus;

  private LoginPresenter mPresenter;
  GeneralPrefManager mGeneralPrefManager;
  IntermediateEventPresenter mIntermediateEventPresenter;
  TruckData mTruckData;
  Handler mHandler;
  /**
   * Set on the first VIN mismatch so the mismatch dialog appears at most once per activity
   * instance.
   */
  boolean mHasShowInvalidVinAlert = false;
  /**
   * Warning about driving without login; non-null exactly while that warning is open, which keeps
   * repeated speed updates from stacking dialogs.
   */
  AlertDialog mAlertStopAndLogin;
  /**
   * Taps on the top image counted by onSecretAccess; it drops back to 0 when a second passes
   * without another tap.
   */
  int mSecretCounter = 0;
  /**
   * With 9, the tenth tap in a row, each under a second after the previous one, triggers the
   * automatic login.
   */
  int mClicksToAccess = 9;
  Handler mSecretHandler = new Handler();
  /**
   * Whether a primary user existed when the screen was built; goToHome uses it to decide whether a
   * driver goes through carrier selection or straight home.
   */
  boolean mHasDriverLogged = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    setCanBeUsedWithoutLogin(true);
    ButterKnife.bind(this);
    mPresenter = new LoginPresenterImpl(this, this);
    mIntermediateEventPresenter = new IntermediateEventPresenterImpl(this);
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
    // Captured once at creation, so a primary user saved later while this screen is open does not
    // change the routing.
    mHasDriverLogged = User.getPrimaryUser() != null;
    mButtonLogin.setOnClickListener(this);
    mButtonInvite.setOnClickListener(this);
    mNeedInvite.setOnClickListener(this);
    findViewById(R.id.forgot_pass).setOnClickListener(this);
    // The top image only gets a click listener in debug builds, so the tap-count shortcut in
    // onSecretAccess exists only there.
    if (BuildConfig.IS_DEBUG_MODE) {
      mImageTop.setOnClickListener(this);
    }
    // Underlines the whole help text so it reads as a link.
    SpannableString text = new SpannableString(getString(R.string.need_help));
    text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
    mNeedInvite.setText(text);
    hideKeyboard();
  }

  @Override public void onClick(View view) {
    hideKeyboard();
    switch (view.getId()) {
      case R.id.login: {
        login();
        break;
      }
      case R.id.invite: {
        invite();
        break;
      }
      case R.id.need_help: {
        needHelp();
        break;
      }
      case R.id.forgot_pass: {
        startActivity(new Intent(this, ForgotPassActivity.class));
        break;
      }
      case R.id.image: {
        onSecretAccess();
        break;
      }
    }
  }

  /**
   * Each tap cancels the pending reset and, below the threshold, counts and re-arms a 1 s reset.
   * For example, taps 1 to 9 raise the counter to 9, and a tenth tap within a second fills in the
   * fixed credentials and logs in. Once the threshold is reached no reset is scheduled, so the
   * counter stays at 9 and each further tap logs in directly.
   */
  private void onSecretAccess() {
    mSecretHandler.removeCallbacks(mSecretRunnable);
    if (mSecretCounter < mClicksToAccess) {
      mSecretCounter++;
      mSecretHandler.postDelayed(mSecretRunnable, 1000);
      return;
    }
    mEditTextLogin.setText("testdriver");
    mEditTextPass.setText("PASSWORD_PLACEHOLDER");
    login();
  }

  Runnable mSecretRunnable = () -> mSecretCounter = 0;

  /**
   * Clears earlier field errors and restores the normal tint before handing the credentials to the
   * presenter, which reports problems back through the invalid* callbacks.
   */
  private void login() {
    mInputLogin.setError(null);
    mInputPassword.setError(null);

    mInputLogin.setErrorEnabled(false);
    mInputPassword.setErrorEnabled(false);

    ViewCompat.setBackgroundTintList(mInputLogin,
        ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
    ViewCompat.setBackgroundTintList(mInputPassword,
        ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));

    // The login is trimmed of surrounding spaces, but the password is sent exactly as typed.
    mPresenter.login(mEditTextLogin.getText().toString().trim(), mEditTextPass.getText().toString());
  }

  private void needHelp() {
    startActivity(new Intent(this, WebViewActivity.class));
  }

  @Override
  public void showProgress(BaseView.ProgressType type) {
    onCustomLoadingStart();
  }

  @Override
  public void hideProgress() {
    onCustomLoadingFinish();
  }

  /**
   * Starts SyncService only if the application has not recorded a completed sync. A driver with no
   * primary user present at screen creation goes to carrier selection, a non-driver goes through
   * handleSupportUserAccess, and any other driver gets a login event recorded and goes home. Both
   * driver paths clear HomeActivity's mYetAskedToContinueInPuYm flag.
   */
  public void goToHome() {
    if(!ELDApplication.wasSyncDone()) {
      startService(new Intent(this, SyncService.class));
    }
    if (mUser.isDriver() && ! mHasDriverLogged) {
      HomeActivity.mYetAskedToContinueInPuYm = false;
      startActivity(new Intent(this, SelectCarrierActivity.class));
    } else if (!mUser.isDriver()) {
      handleSupportUserAccess();
    } else {
      HomeActivity.mYetAskedToContinueInPuYm = false;
      mIntermediateEventPresenter.driverLoginLogout(mUser, true, false);
      startActivity(new Intent(this, HomeActivity.class));
    }

  }

  /**
   * Used for non-driver users: on an account match the user's account becomes the current account,
   * and the user goes home when a vehicle is already selected, otherwise to vehicle selection.
   */
  private void handleSupportUserAccess() {
    Account account = mUser.getAccount();
    // With no dongle, or no current dongle (as in validateUserAccountAndContinue), any account is
    // accepted. Otherwise the current dongle's activation must belong to the user's account.
    boolean sameAccount = EldBluetoothDevice.isNoDongle() || Dongle.getCurrentDongle() == null || mUser.getAccount().getId() == Dongle.getCurrentDongle().getActivation().getAccount().getId();
    if(sameAccount) {
      Account.setCurrentAccount(account);
      if(Vehicle.getCurrentVehicle() != null) {
        startActivity(new Intent(this, HomeActivity.class));
      } else {
        startActivity(new Intent(this, SelectVehicleActivity.class));
      }
    } else {
      // A mismatch shows a notice naming the user's login and leaves the user on this screen.
      invalidUserAccount(getString(R.string.message_invalid_user_dongle_account, mUser.getLogin()));
    }
  }

  @Override
  public void invalidLogin() {
    mInputLogin.setErrorEnabled(true);
    String errorMessage =
        String.format("<font color='red'>%s</font>", getString(R.string.invalid_login));
    mInputLogin.setError(getString(R.string.invalid_login));
  }

  @Override
  public void invalidLoginLength() {
    mInputLogin.setErrorEnabled(true);
    String errorMessage =
        String.format("<font color='red'>%s</font>", getString(R.string.invalid_login_length));
    mInputLogin.setError(getString(R.string.invalid_login_length));
  }

  @Override
  public void invalidLoginFirst4Chars() {
    mInputLogin.setErrorEnabled(true);
    String errorMessage =
        String.format("<font color='red'>%s</font>", getString(R.string.invalid_login_first_chars));
    mInputLogin.setError(getString(R.string.invalid_login_first_chars));
  }

  @Override
  public void invalidLoginName() {
    mInputLogin.setErrorEnabled(true);
    String errorMessage =
        String.format("<font color='red'>%s</font>", getString(R.string.invalid_login));
    mInputLogin.setError(getString(R.string.invalid_login));
  }

  @Override
  public void invalidPass() {
    mInputPassword.setErrorEnabled(true);
    mInputPassword.setError(getString(R.string.invalid_pass));
  }

  @Override
  public void invalidForm() {
    alertSnackBar(mEditTextLogin, R.string.message_invalid_fields);
  }

  /**
   * Drivers get their last-seen value restored from preferences before the account checks; the key
   * is per driver id, so driver 42 reads key_last_time_saved_42, and a missing entry yields an
   * empty string.
   */
  @Override
  public void onLoginSuccess(User user, boolean needsUserToken) {
    this.mUser = user;
    if (user.isDriver()) {
      String lastSeen = GeneralPrefManager.getDefault(this)
          .getString("key_last_time_saved_" + this.mUser.getDriverId())
          .getOr("");
      this.mUser.setLastSeen(lastSeen);
    }
    validateUserAccountAndContinue(needsUserToken);
  }

  /**
   * An empty message falls back to the generic login error; the message must not be null, since
   * isEmpty is called on it.
   */
  @Override
  public void onLoginError(String error) {
    toast(error.isEmpty() ? getString(R.string.message_error_login_usr) : error);
  }

  /**
   * Second step of the token chain: the token is stored on the user and persisted before the
   * mobile token is requested, and that request's success continues in onCreateMobileTokenSuccess.
   */
  @Override
  public void onCreateUserTokenSuccess(String userToken) {
    mUser.setUserToken(userToken);
    mUser.save(true);
    mPresenter.createMobileToken();
  }

  /**
   * Sits between login success and navigation. Each check defaults to passing and is applied only
   * when its reference exists: the co-driver check needs a primary user and a current account id
   * other than -1, and the dongle check needs a dongle in use and a current dongle. A co-driver
   * mismatch is reported before a dongle mismatch, and authentication proceeds only when both
   * pass.
   */
  private void validateUserAccountAndContinue(boolean needsUserToken) {
    boolean sameDriverAccount = true;
    boolean sameDongleDriverAccount = true;
    // Non-drivers are checked only against the current dongle's account and then return here,
    // never reaching the co-driver checks below.
    if (!mUser.isDriver()) {
      if (Dongle.getCurrentDongle() != null && Dongle.getCurrentDongle()
          .getActivation()
          .getAccount()
          .getId() != mUser.getAccount().getId()) {
        invalidUserAccount(getString(R.string.message_invalid_user_dongle_account, mUser.getLogin()));
      } else {
        proceedAuthentication(needsUserToken);
      }
      return;
    }
    if (User.getPrimaryUser() != null && Account.getCurrentAccountId() != -1) {
      sameDriverAccount = mUser.verifyIfUserBelongsToAccount(Account.getCurrentAccountId());
    }
    if (!EldBluetoothDevice.isNoDongle() && Dongle.getCurrentDongle() != null) {
      sameDongleDriverAccount = mUser.verifyIfUserBelongsToAccount(
          Dongle.getCurrentDongle().getActivation().getAccount().getId());
    }
    if (!sameDriverAccount) {
      invalidUserAccount(
          getString(R.string.message_invalid_user_codriver_account, mUser.getLogin()));
    } else if (!sameDongleDriverAccount) {
      invalidUserAccount(
          getString(R.string.message_invalid_user_dongle_account, mUser.getLogin()));
    } else {
      proceedAuthentication(needsUserToken);
    }
  }

  /**
   * Without a token request the flow goes straight home; otherwise the presenter is asked for a
   * user token and the flow resumes in onCreateUserTokenSuccess.
   */
  public void proceedAuthentication(boolean needsUserToken) {
    if (!needsUserToken) {
      goToHome();
    } else {
      mPresenter.createUserToken(mEditTextLogin.getText().toString().trim(), mEditTextPass.getText().toString(), mEditTextPass.getText().toString());
    }
  }

  /**
   * Confirming the dialog drops mUser, so the rejected user is not carried into later callbacks
   * and a new login is needed.
   */
  public void invalidUserAccount(String error) {
    showDialogWithCallback(getString(R.string.notice), error, getString(R.string.button_ok),
        view -> mUser = null, null);
  }

  /**
   * Runs at the end of the token chain: closes any open dialog, stores the typed password on the
   * user locally, then routes home.
   */
  private void showDialogToSavePass() {
    dismissDialog();
    savePassword();
    goToHome();
  }

  private void onSavePasswordConfirmed(View view) {
    dismissDialog();
    savePassword();
    goToHome();
  }

  private void onGoToHomeConfirmed(View view) {
    dismissDialog();
    goToHome();
  }

  /**
   * Reads the password field at call time, so the field must still hold the password used for the
   * login.
   */
  private void savePassword() {
    String pass = mEditTextPass.getText().toString();
    mUser.saveLocalPassword(this, pass, true);
  }

  /**
   * Same empty-message fallback as onLoginError.
   */
  @Override
  public void onCreateUserTokenError(String error) {
    toast(error.isEmpty() ? getString(R.string.message_error_login_usr) : error);
  }

  /**
   * Success of the last token request; shows the success message and finishes through
   * showDialogToSavePass.
   */
  @Override
  public void onCreateMobileTokenSuccess(String mobileToken) {
    toast(R.string.message_success_login_usr);
    showDialogToSavePass();
  }

  @Override
  public void onCreateMobileTokenError(String error) {
    toast(error.isEmpty() ? getString(R.string.message_error_login_usr) : error);
  }

  @Override
  public void onConnectionFailed() {
    toast(R.string.message_no_connection);
  }

  @Override
  public void onAuthError() {
    //Do nothing
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Leaving through the up arrow also ends an open Bluetooth connection before the screen
        // finishes.
        if (CommService.getInstance().isBtConnected()) {
          CommService.getInstance().endConnection();
        }
        finish();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onServerStatus(boolean available) {
    Timber.d("onServerStatus " + available);
    setRadioStatus(mRadioServerStatus, available);
  }

  /**
   * Tints the radio instead of checking it: green when connected, red when not.
   */
  private void setRadioStatus(AppCompatRadioButton radio, boolean connected) {
    CompoundButtonCompat.setButtonTintList(radio, getColorStateList(connected));
    radio.invalidate();
  }

  /**
   * Checked and unchecked states get the same color, so only the connection flag, not the radio's
   * checked state, decides the tint.
   */
  private ColorStateList getColorStateList(boolean connected) {
    return new ColorStateList(new int[][] {
        new int[] { -android.R.attr.state_checked }, // unchecked
        new int[] { android.R.attr.state_checked }  // checked
    }, new int[] {
        connected ? getResources().getColor(R.color.green) : Color.RED,
        connected ? getResources().getColor(R.color.green) : Color.RED
    });
  }

  private void onTruckDataUpdated(short who) {
    Timber.d("onDataUpdated Dongle ");
    // Only updates from source CAN_VAR_INDEX_SPEED trigger the motion check. Every update marks
    // the dongle as connected.
    if(who == CanVar.CAN_VAR_INDEX_SPEED) {
      showDialogToStopAndLogin();
    }
    mRadioDongleStatus.post(() -> setRadioStatus(mRadioDongleStatus, true));
  }

  /**
   * Keeps at most one warning. Once the speed no longer shows motion, an open warning is dismissed
   * and cleared; while the vehicle moves, a new warning is built only when none is open. The
   * warning is given no button text or callbacks.
   */
  private void showDialogToStopAndLogin() {
    if(!mTruckData.isVehicleInMotionBasedOnSpeed()) {
      if(mAlertStopAndLogin != null) {
        mAlertStopAndLogin.dismiss();
        mAlertStopAndLogin = null;
      }
      return;
    }
    if(mAlertStopAndLogin != null) {
      return;
    }
    // Updates arrive on the main thread, where runOnUiThread runs at once, so mAlertStopAndLogin
    // is set before the next speed update is handled.
    runOnUiThread(() -> mAlertStopAndLogin = showDialogWithCallback(getString(R.string.title_attention),
        getString(R.string.message_driving_without_login), null, null, null, null));
  }

  /**
   * Triggered by the VIN-mismatch stream; the message embeds the VIN the truck data resolved, and
   * confirming it opens the invite screen.
   */
  public void vinOtherThanSelected() {
    if(mHasShowInvalidVinAlert) {
      return;
    }
    mHasShowInvalidVinAlert = true;
    String message = String.format(getString(R.string.message_invalid_vin), TruckData.getInstance().getResolvedVin());
    runOnUiThread(() -> showDialogWithCallback(getString(R.string.notice),
        message, getString(R.string.button_ok), view -> invite(), null));
  }

  private void invite() {
    startActivity(new Intent(this, InviteActivity.class));
  }

  /**
   * Connection events are posted to the radio's view queue, so the tint change runs on the UI
   * thread whatever thread CommService reports from.
   */
  @Override
  public void onDisconnect(CommController.CommType type) {
    Timber.d("### onDisconnect");
    mRadioDongleStatus.post(() -> setRadioStatus(mRadioDongleStatus, false));
  }

  @Override
  public void onConnect(CommController.CommType type) {
    Timber.d("### onConnect");
    mRadioDongleStatus.post(() -> setRadioStatus(mRadioDongleStatus, true));
  }

  @Override
  public void onConnectFail(CommController.CommType type) {
    Timber.d("### onConnectFail");
    mRadioDongleStatus.post(() -> setRadioStatus(mRadioDongleStatus, false));
  }

  @Override
  public void onStart() {
    super.onStart();
    // The server status is requested half a second after start; the answer arrives in
    // onServerStatus and tints the server radio.
    mHandler.postDelayed(() -> mPresenter.serverStatus(), 500);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mIntermediateEventPresenter.startActivity();
    // Paired with removeListener in onPause, so the listener is registered again on each resume.
    CommService.getInstance().addListener(this);
    subscribeObservables();
  }

  private void subscribeObservables() {
    // Subscribes the truck data, periodic CAN request and VIN mismatch streams on every resume,
    // handing the disposables to the base activity's subscribe.
    subscribe(subscribeTruckData(), subscribeRequestSpeed(), subscribeTruckVinStatus());
  }

  /**
   * Each truck data update reaches onTruckDataUpdated on the main thread with the short value that
   * identifies its source.
   */
  private Disposable subscribeTruckData() {
    return mTruckData.truckDataObservable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onTruckDataUpdated);
  }

  private Disposable subscribeTruckVinStatus() {
    return mTruckData.truckVinOtherThanSelectedObservable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(truckVinOtherThanSelected -> vinOtherThanSelected());
  }


  /**
   * Emits after 500 ms and then every INTERVAL_ALERT_MOTION_WITHOUT_LOGIN ms, asking the dongle
   * for CAN data on each tick; for example, requests go out at 0.5 s, 2 s and 3.5 s after
   * subscribing.
   */
  private Disposable subscribeRequestSpeed() {
    return Observable
        .interval(500, INTERVAL_ALERT_MOTION_WITHOUT_LOGIN, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(time -> {
          Timber.d("subscribeRequestSpeed(): time: " + time + "");
          DongleHelper.getInstance().requestCanData();
        });
  }

  @Override
  public void alertFirmwareUpdate() {
    // Update opens the updater's store page; Not now closes the dialog through an empty callback.
    showDialogWithCallback(getString(R.string.title_update_dongle), getString(R.string.message_update_dongle),
        getString(R.string.button_update_dongle), getString(R.string.not_now),
        view -> openELDUpdaterOnGooglePlay(), view -> {});
  }

  /**
   * Any failure to start the view intent, such as no app able to open the link, is swallowed and
   * the screen stays as it is.
   */
  private void openELDUpdaterOnGooglePlay() {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pellenex.eldupgrade"));
      startActivity(intent);
    } catch (Exception e) {
      // ignored: the store link could not be opened
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mIntermediateEventPresenter.stopActivity();
    CommService.getInstance().removeListener(this);
  }

  @Override
  public void onBackPressed() {
    // Back also ends an open Bluetooth connection after the base handling has run.
    super.onBackPressed();
    if (CommService.getInstance().isBtConnected()) {
      CommService.getInstance().endConnection();
    }
  }

}
