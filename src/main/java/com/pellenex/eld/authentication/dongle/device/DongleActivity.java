/*
 * Screen that pairs an ELD Bluetooth dongle. It gets a device name and address from ScanActivity,
 * asks the user for a label, stores the device with SugarRecord and asks ConnectDonglePresenter to
 * connect to it. Control runs through the lifecycle: onResume calls verifyELDDevice, which
 * launches the scanner for a result while no address is known, and onActivityResult either
 * finishes the screen or stores the returned name and address. The onResume that follows then
 * shows them. Connection outcomes arrive as ConnectDongleView callbacks, and most of them toast a
 * message or show a dialog whose OK button leads to login, an invitation or a fresh scan.
 */
package com.pellenex.eld.authentication.dongle.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.dongle.scan.ScanActivity;
import com.pellenex.eld.authentication.invite.InviteActivity;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.ConnectDonglePresenter;
import com.pellenex.eld.bluetooth.dongle.ConnectDonglePresenterImpl;
import com.pellenex.eld.bluetooth.dongle.ConnectDongleView;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class DongleActivity extends BaseActivity implements DongleView, ConnectDongleView, View.OnClickListener {

    private static final String TAG = "DongleActivity";
    /**
     * Request code shared by openScanner and onActivityResult; only results carrying it update the
     * device or close the screen.
     */
    private static final int REQUEST_CODE_PAIR = 911;
    Button mButtonOk;

    //Dados do DISPOSITIVO bluetooth
    EditText mDeviceBtName;
    TextInputLayout mInputDeviceName;
    EditText mDeviceBtNumber;
    TextInputLayout minputDeviceNumber;
    /**
     * The only field whose text this screen reads back; saveData refuses to continue while it is
     * empty.
     */
    EditText mlabelDevice;
    TextInputLayout minputLabelDevice;
    //Dados do DISPOSITIVO bluetooth

    String mDeviceName;
    /**
     * Set only from a successful scanner result; while it is null or empty, every onResume reopens
     * the scanner.
     */
    String mDeviceAddress;
    /**
     * Built and stored by saveData, then passed to connectDongle once the user confirms the
     * dialog.
     */
    EldBluetoothDevice mEldBlutoothDevice;
    boolean mDeviceWasNotExist = false;
    boolean mConnected;
    private DonglePresenter mPresenter;
    /**
     * Drives the Bluetooth work; this screen calls its setupBluetooth, connectDongle,
     * onActivityStart, onActivityStop and onEldDataSyncDone.
     */
    ConnectDonglePresenter mDonglePresenter;
    GeneralPrefManager mGeneralPrefManager;
    EldObservables eldObservables;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair);
        setCanBeUsedWithoutLogin(true);
        // Fills the view fields through DongleActivity_ViewBinding, so it must follow
        // setContentView, which creates the views, and precede initUI, which uses mButtonOk.
        ButterKnife.bind(this);
        mPresenter = new DonglePresenterImpl(this, this);
        // Both presenters get this activity as context and as view, so their callbacks land on the
        // methods below.
        mDonglePresenter = new ConnectDonglePresenterImpl(this, this);


        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());


        initUI();
    }


    @Override
    public void initUI() {
        super.initUI();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        // A name handed in by the caller is kept so openScanner can forward it to ScanActivity.
        if (getIntent().hasExtra("name")) {
            mDeviceName = getIntent().getStringExtra("name");
        }

        setupButtons();

        // Runs once per creation, after the OK button is wired.
        mDonglePresenter.setupBluetooth();
    }

    public void setupButtons(){
        mButtonOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        hideKeyboard();

        // Only the OK button is handled; any other clicked view just hides the keyboard.
        switch (v.getId()) {

            case R.id.ok:
                saveData();
                break;
        }

    }

    private void saveData() {

        String label = mlabelDevice.getText().toString();

        // An empty label stops here with a toast, so nothing is saved and no connection starts; a
        // blank field never reaches SugarRecord.save.
        if(label.isEmpty()){
            toast(R.string.fill_dongle_label);
            return;
        }

        mEldBlutoothDevice = new EldBluetoothDevice();
        mEldBlutoothDevice.setLabel(label);
        mEldBlutoothDevice.setAddress(mDeviceAddress);
        mEldBlutoothDevice.setName(mDeviceName);
        // The device row is saved before the connection attempt, so it stays stored even if
        // connecting later fails.
        SugarRecord.save(mEldBlutoothDevice);

        showDialogWithCallback(
                getString(R.string.title_attention),
                getString(R.string.press_eld_button),
                getString(R.string.button_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connection starts only when the user presses OK in the dialog that
                        // asks them to press the ELD button.
                        mDonglePresenter.connectDongle(mEldBlutoothDevice);
                    }
                }, null);


    }


    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Every progress type maps to the same custom loading indicator.
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void invalidDongle() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: a scanner closed without a pick returns a code other than RESULT_OK and this
        // screen finishes; a pick sets name and address, and the onResume that follows shows them.
        if (requestCode == REQUEST_CODE_PAIR) {

            if (resultCode != RESULT_OK) {
                finish();
            } else {

                mDeviceName = data.getStringExtra("name");
                mDeviceAddress = data.getStringExtra("address");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // An open Bluetooth connection is ended before the screen finishes.
            if (CommService.getInstance().isBtConnected()) {
                CommService.getInstance().endConnection();
            }

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        verifyELDDevice();
    }


    @Override
    public void onStart() {
        super.onStart();
        mDonglePresenter.onActivityStart();
        // Subscribed on every start; whenever a data sync completes, onEldDataSyncDone runs on the
        // main thread.
        subscribeObservables();
    }

    private void subscribeObservables() {
        eldObservables = EldObservables.getInstance();
        // The Disposable is handed to BaseActivity's subscribe.
        subscribe(subscribeEldDataSync());
    }

    private Disposable subscribeEldDataSync() {
        return eldObservables.eldDataSyncDoneObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    Timber.d("eldDataSyncDoneObservable...");
                    mDonglePresenter.onEldDataSyncDone();
                });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the onActivityStart call made in onStart.
        mDonglePresenter.onActivityStop();
    }

    @Override
    public void deviceNotFound() {
        toast(R.string.message_device_not_found);
    }

    @Override
    public void invalidLogin() {

    }

    @Override
    public void invalidPass() {

    }

    @Override
    public void emptyVin() {
        // An empty VIN skips the dialogs and goes straight to LoginActivity, as a successful
        // connection does.
        openLoginActivity();
    }

    @Override
    public void connectWithoutInvite() {
        showDialogNeedInvitation();
    }

    @Override
    public void invalidVin() {
        // The message embeds the VIN resolved by TruckData; OK leads to the invitation screen.
        showDialogWithCallback(
                getString(R.string.notice),
                String.format(getString(R.string.message_invalid_vin), TruckData.getInstance().getResolvedVin()),
                getString(R.string.button_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInviteActivity();
                    }
                }, null);
    }

    @Override
    public void invalidPin() {
        // Service plan and PIN errors, here and in errorPin, reopen the scanner when OK is
        // pressed.
        showDialogWithCallback(
                getString(R.string.notice),
                getString(R.string.message_error_service_plan),
                getString(R.string.button_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScanner();
                    }
                }, null);
    }

    @Override
    public void unknownPin() {
        // An unknown PIN, like an invalid VIN or a missing invitation, routes to InviteActivity.
        showDialogWithCallback(
                getString(R.string.notice),
                getString(R.string.message_unknown_pin),
                getString(R.string.button_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInviteActivity();
                    }
                }, null);
    }

    @Override
    public void errorPin() {
        showDialogWithCallback(
                getString(R.string.title_attention),
                getString(R.string.message_error_pin),
                getString(R.string.button_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScanner();
                    }
                }, null);
    }

    @Override
    public void invalidProtocol() {
        toast(R.string.invalid_protocol);
    }

    @Override
    public void deviceYetConnected() {

    }

    @Override
    public void bluetoothDisable() {
        toast(R.string.bluetooth_disabled);
    }


    @Override
    public void onDongleConnectSuccess(String address) {

        // Success toasts and opens LoginActivity without calling finish, so this screen stays on
        // the back stack.
        toast(R.string.device_connected);

        openLoginActivity();
    }

    @Override
    public void onDongleConnectError(String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void onCreateMobileTokenSuccess(String message) {

    }

    @Override
    public void onCreateMobileTokenError(String message) {

    }


    @Override
    public void showToast(String message) {
        toast(message);
    }



    @Override
    public void onCreateUserTokenSuccess(String userToken) {

    }

    @Override
    public void onCreateUserTokenError(String message) {

    }

    @Override
    public void onAuthError() {

    }

    // Shows the known device, or opens the scanner when no address has been picked yet
    public boolean verifyELDDevice() {
        if (mDeviceAddress == null || mDeviceAddress.isEmpty()) {
            openScanner();
            return false;
        } else {
            mDeviceBtName.setText(mDeviceName);
            mDeviceBtNumber.setText(mDeviceAddress);
            return true;
        }
    }

    public void openScanner() {
        Intent intent = new Intent(this, ScanActivity.class);
        // A known name is forwarded under the same "name" key that initUI reads.
        if (mDeviceName != null) {
            intent.putExtra("name", mDeviceName);
        }
        startActivityForResult(intent, REQUEST_CODE_PAIR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void openInviteActivity() {
        Intent intent = new Intent(this, InviteActivity.class);
        startActivity(intent);
    }

    public void showDialogNeedInvitation() {

        showDialogWithCallback(
                getString(R.string.notice),
                getString(R.string.you_need_valid_invitation),
                getString(R.string.button_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInviteActivity();
                    }
                }, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unlike the Up button, back lets the superclass handle the press first and then ends any
        // Bluetooth connection.
        if (CommService.getInstance().isBtConnected()) {
            CommService.getInstance().endConnection();
        }
    }

    @Override
    public void onDongleConnectSuccess() {

    }
}
