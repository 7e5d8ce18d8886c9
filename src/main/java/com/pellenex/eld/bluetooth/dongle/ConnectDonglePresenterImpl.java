/*
 * Connects the app to an ELD dongle over Bluetooth and then validates it. An unbonded device is
 * paired first, and a bonded one is confirmed nearby by a BLE scan before CommService opens the
 * connection. Connection events reach mMessageHandler as messages, and a CONNECTED status starts
 * polling the dongle for its PIN. A valid PIN starts polling for the VIN, and TruckData field
 * updates stop each poll and run the matching check against stored Dongle and Vehicle records. A
 * failed check first starts a SyncService run, and onEldDataSyncDone repeats it once.
 * setupBluetooth and onActivityStart must run before connecting, since they supply the adapter,
 * the message handler and the registered listeners.
 */
package com.pellenex.eld.bluetooth.dongle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import br.com.jalnotor.pnd.commlib.CommController;
import br.com.jalnotor.protocol.open.app.CanVar;

import com.crashlytics.android.Crashlytics;
import com.pellenex.eld.R;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ConnectDonglePresenterImpl extends ConnectDonglePresenter {

    /**
     * Milliseconds: a scan that has not seen the wanted address within 10 seconds is stopped and
     * reported as not found.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Period of the VIN poll in milliseconds; with MAX_ATTEMPT_VIN at 3, requests go out at ticks
     * 0, 1 and 2 (100 ms, 10.1 s, 20.1 s) and tick 3 at 30.1 s reports a connection error.
     */
    private static final int TIMEOUT_VIN = 10000;
    private static final int MAX_ATTEMPT_VIN = 3;
    private static final int TIMEOUT_PIN = 10000;
    private static final int MAX_ATTEMPT_PIN = 3;
    /**
     * Values of mPendingValidationType, telling retryValidation which check to repeat after a
     * sync.
     */
    private static final int PENDING_VALIDATION_VIN = 1;
    private static final int PENDING_VALIDATION_PIN = 2;

    /**
     * The only message code mMessageHandler handles; one of the STATUS_ values travels in msg.obj.
     */
    private static final int MESSAGE_SET_PROGRESS = 2;
    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;

    /**
     * Set to false the first time a VIN arrives, and never set back to true here, so the dongle
     * clock is set once per presenter instance.
     */
    private boolean mClockNeedSet = true;
    /**
     * Reset by each connectBluetoothDevice call, so only the first VIN update after a connect
     * attempt is validated.
     */
    private boolean mWasRedirected = false;
    /**
     * mPendingPin and mPendingVin keep the value that failed validation, so retryValidation can
     * check it again once the sync finishes.
     */
    private int mPendingPin = 0;
    private String mPendingVin = "";
    /**
     * True while a sync started for a failed check is outstanding; a check that fails while it is
     * true shows the error instead of syncing again.
     */
    private boolean mSyncRequestedForValidation = false;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address the scan compares each found device against.
     */
    private BluetoothDevice mTryingToConnectDevice;
    /**
     * Read by posted scan results and by the timeout, so work queued before stopScan is ignored
     * once scanning has ended.
     */
    private boolean mScanning;
    /**
     * Created in the constructor, so it runs on the constructing thread's looper; scan results and
     * the scan timeout are handled there instead of on the Bluetooth callback thread.
     */
    private Handler mHandler;



    private ConnectDongleView mView;
    private Context mContext;
    private CommService mCommService;
    private TruckData mTruckData;
    private Disposable truckDataDisposable;
    private Disposable requestPinDisposable;
    private Disposable requestVinDisposable;

    // Bluetooth Pairing
    private BondReceiver mBondReceiver;
    /**
     * Device that BondReceiver passes back to connectBluetoothDevice once pairing reports BONDED.
     */
    private BluetoothDevice mConnectingDevice;

    // Connection status handler
    private Handler mMessageHandler;
    private int mStatus;

    private int mPendingValidationType;
    /**
     * Guards register and unregister so the receiver is never added twice or removed when absent.
     */
    private boolean isBluetoothReceiverRegistered = false;


    /**
     * Called for every advertising device; each result is posted to mHandler and dropped there if
     * scanning has already stopped.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                mHandler.post(() -> {
                    if (mScanning) {
                        onDeviceFound(device);
                    }
                });
        }
    };


    /**
     * CommService callbacks become messages for mMessageHandler so the view is updated on its
     * thread; a failed connect and a disconnect both map to STATUS_DISCONNECTED.
     */
    private CommService.CommListener mCommListener = new CommService.CommListener() {

        @Override
        public void onConnectFail(CommController.CommType currentCommType) {
            Timber.d("> BT Connection: CommListener Connection Fail");
            mMessageHandler.obtainMessage(MESSAGE_SET_PROGRESS, STATUS_DISCONNECTED).sendToTarget();
        }

        @Override
        public void onDisconnect(CommController.CommType type) {
            Timber.d("> BT Connection: CommListener On Disconnect");
            mMessageHandler.obtainMessage(MESSAGE_SET_PROGRESS, STATUS_DISCONNECTED).sendToTarget();
        }

        @Override
        public void onConnect(CommController.CommType type) {
            Timber.d("> BT Connection: CommListener On Connect");
            mMessageHandler.obtainMessage(MESSAGE_SET_PROGRESS, STATUS_CONNECTED).sendToTarget();
        }
    };

    /**
     * The Bluetooth adapter is not fetched here; setupBluetooth assigns it.
     */
    public ConnectDonglePresenterImpl(Context context, ConnectDongleView view) {
        mView = view;
        mContext = context;
        mCommService = CommService.getInstance();
        mTruckData = TruckData.getInstance();
        mHandler = new Handler();
        mBondReceiver = new BondReceiver();
    }

    @Override
    public void connectDongle(EldBluetoothDevice dongle) {
        // mBluetoothAdapter stays null until setupBluetooth runs, and also when the device has no
        // Bluetooth adapter.
        if (mBluetoothAdapter == null) {
            mView.bluetoothDisable();
            return;
        }

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(dongle.getAddress());
        connectBluetoothDevice(device);
    }

    /**
     * Also re-entered by BondReceiver after pairing, when the now-bonded device takes the scan
     * path. A null device reports an error at once. An unbonded one is paired, a bonded one with
     * no active connection is scanned for, a connection to another device is ended before
     * scanning, and an existing connection to the same device skips straight to the PIN request.
     */
    public void connectBluetoothDevice(BluetoothDevice remoteDevice) {
        if (remoteDevice == null) {
            Timber.d("> BT Connection: BluetoothDevice is null");
            mView.onDongleConnectError(mContext.getString(R.string.failed_to_connect_dongle));
            return;
        }
        mTryingToConnectDevice = remoteDevice;
        mWasRedirected = false;

        mConnectingDevice = remoteDevice;

        mView.showProgress(null);

        // BONDING counts as bonded here, so a device still mid-pairing goes to the scan path
        // instead of being asked to pair again.
        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED
                || remoteDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
            if (!mCommService.isBtConnected() && !mCommService.isConnecting()) {
                Timber.d("> BT Connection: Try to connect - scanning device");
                startScanToVerifyDeviceNear();
            } else {
                // Relies on CommService holding a device whenever it reports connected or
                // connecting.
                if(!mCommService.getBluetoothDevice().getAddress().equals(remoteDevice.getAddress())){
                    Timber.d("> BT Connection: Try to connect - yet connected with ANOTHER device");
                    mCommService.endConnection();
                    startScanToVerifyDeviceNear();
                } else {
                    Timber.d("> BT Connection: Try to connect - yet connected with SAME device");
                    // No connect callback will arrive for a connection that already exists, so the
                    // PIN poll is started here rather than by STATUS_CONNECTED.
                    subscribe(subscribeRequestPin());
                    return;
                }
            }
        } else {
            Timber.d("> BT Connection: Try to connect - request pairing");
            pairDevice(remoteDevice);
        }


    }

    /**
     * The timeout is posted before scanning starts and does nothing if a device was found first,
     * because stopScan cleared mScanning. Every call cancels pending timeouts from earlier scans
     * before posting its own.
     */
    public void startScanToVerifyDeviceNear() {
        // Clears everything pending on mHandler, including scan results still queued from an
        // earlier scan.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            if (!mScanning) {
                return;
            }
            Timber.d("> BT Connection: Scan Timeout");
            stopScan();
            mView.hideProgress();
            mView.deviceNotFound();
        }, SCAN_PERIOD);
        mScanning = true;
        Timber.d("> BT Connection: Start Scan");
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    private void stopScan() {
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Devices with other addresses are ignored. The first match stops the scan and starts the
     * connection with auto-reconnect, and the outcome comes back through mCommListener.
     */
    private void onDeviceFound(BluetoothDevice btDevice) {
        Timber.d("> BT Connection: btDevice.getAddress() " + btDevice.getAddress() + " / mTryingToConnectDevice.getAddress() " + mTryingToConnectDevice.getAddress());
        if (!btDevice.getAddress().equals(mTryingToConnectDevice.getAddress())) {
            return;
        }
        stopScan();

        Timber.d("> BT Connection: On Device Found - Start Connection");
        mCommService.setBluetoothDevice(btDevice);
        mCommService.setAutoReconnect(true);
        mCommService.setBluetoothDevice(btDevice);
        mCommService.startConnection(CommController.CommType.BLUETOOTH);
    }

    /**
     * createBond is public from KitKat on; older versions call the same method by reflection, and
     * a failure there is only printed. The result arrives as a bond-state broadcast handled by
     * BondReceiver.
     */
    private void pairDevice(BluetoothDevice device) {
        Timber.d("> BT Connection: Create Bond");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            device.createBond();
        } else {
            try {
                Method method = device.getClass().getMethod("createBond", (Class[]) null);
                method.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void alertInvalidProtocol() {
        mView.hideProgress();
        mCommService.endConnection();
        mView.invalidProtocol();
    }

    /**
     * The disposable is also kept in a field so verifyPin can stop TruckData updates when no
     * install token exists.
     */
    private Disposable subscribeTruckData(){
        truckDataDisposable = mTruckData.truckDataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTruckDataUpdated);
        return truckDataDisposable;
    }

    /**
     * Any earlier PIN poll is disposed first, so only one runs at a time. Ticks 0 to 2 (at 100 ms,
     * 10.1 s and 20.1 s) ask for the PIN and firmware version, and tick 3 at 30.1 s calls
     * onConnectionError, which disposes this stream. A PIN update in onTruckDataUpdated stops the
     * poll earlier.
     */
    private Disposable subscribeRequestPin() {
        if (requestPinDisposable != null) {
            requestPinDisposable.dispose();
        }
        requestPinDisposable = Observable.interval(100, TIMEOUT_PIN, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(times -> {
                    Timber.d("Request Pin: times " + times);
                    if (times < MAX_ATTEMPT_PIN) {
                        DongleHelper.getInstance().requestPin();
                        DongleHelper.getInstance().requestFirmwareVersion();
                    } else {
                        onConnectionError();
                    }
                }, throwable -> {
                    onConnectionError();
                    Timber.e(throwable);
                    Crashlytics.logException(throwable);
                });
        return requestPinDisposable;
    }

    /**
     * Same schedule as the PIN poll; each tick asks for CAN data, and the VIN update in
     * onTruckDataUpdated stops it.
     */
    private Disposable subscribeRequestVin() {
        if (requestVinDisposable != null) {
            requestVinDisposable.dispose();
        }
        requestVinDisposable = Observable.interval(100, TIMEOUT_VIN, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(times -> {
                    Timber.d("Request Vin: times " + times);
                    if (times < MAX_ATTEMPT_VIN) {
                        DongleHelper.getInstance().requestCanData();
                    } else {
                        onConnectionError();
                    }
                }, throwable -> {
                    onConnectionError();
                    Timber.e(throwable);
                    Crashlytics.logException(throwable);
                });
        return requestVinDisposable;
    }

    /**
     * Ends the connection and disposes both polls, so no further request goes out after the error
     * is shown.
     */
    private void onConnectionError() {
        mView.onDongleConnectError(mContext.getString(R.string.failed_to_connect_dongle));
        mView.hideProgress();
        mCommService.endConnection();
        if (requestPinDisposable != null && !requestPinDisposable.isDisposed()) {
            requestPinDisposable.dispose();
        }
        if (requestVinDisposable != null && !requestVinDisposable.isDisposed()) {
            requestVinDisposable.dispose();
        }
    }

    /**
     * Field codes come from TruckData: CAN_VAR_INDEX_VEHICLE_ID reports a VIN and REQUEST_PIN
     * reports a PIN.
     */
    public void onTruckDataUpdated(short field) {
        switch (field) {
            // VIN
            case CanVar.CAN_VAR_INDEX_VEHICLE_ID:
                // A VIN update can arrive before subscribeRequestVin has ever run, so the stream
                // may not exist yet.
                if (requestVinDisposable != null) {
                    requestVinDisposable.dispose();
                }

                String vin = mTruckData.getResolvedVin();
                Timber.d("> BT Connection: On TruckData Updated: VIN " + vin);


                // Relies on CommService still holding the device that produced this VIN.
                EldBluetoothDevice.setConnectedDevice(mCommService.getBluetoothDevice().getAddress());


                if (mClockNeedSet) {
                    Timber.d("> BT Connection: Setting Up Clock");
                    mClockNeedSet = false;
                    DongleHelper.getInstance().setupDongleClock();
                }

                // The clock setup above still runs for repeated VIN updates; only the validation
                // and redirect happen once per connect attempt.
                if (mWasRedirected) {
                    return;
                }

                mWasRedirected = true;

                // A missing VIN, "-" or one that fails Vehicle.isVinValid clears the pending VIN
                // flag and asks the user for a VIN instead of checking it against stored vehicles.
                if (vin == null || vin.isEmpty() || vin.equals("-") || !Vehicle.isVinValid(vin)) {
                    Vehicle.setPendingVinValidation(false);
                    mView.hideProgress();
                    mView.emptyVin();
                } else {
                    verifyVin(vin);
                }

                break;
            // PIN
            case TruckData.REQUEST_PIN:
                // Unlike the VIN branch, every PIN update is verified, not just the first.
                if (requestPinDisposable != null) {
                    requestPinDisposable.dispose();
                }
                Timber.d("> BT Connection: On TruckData Updated: PIN " + mTruckData.getResolvedPin());
                verifyPin(mTruckData.getResolvedPin());
                break;
        }
    }

    /**
     * Checks run in order: no install token, then a non-positive PIN in TruckData (the stored
     * value, not the argument), then a lookup of a stored dongle by PIN. A valid dongle becomes
     * active and the VIN poll starts. An invalid one triggers one sync and, on the retry, an error
     * alert.
     */
    private void verifyPin(int pin) {

        // An unset token reads as empty.
        String token = GeneralPrefManager.getDefault(mContext).getString("key_install_token").getOr("");


        if (token.isEmpty()) {
            // Without a token, TruckData updates stop, both PIN and VIN are marked pending
            // validation, and CAN data and the clock are still requested. The dispose relies on
            // onActivityStart having subscribed.
            truckDataDisposable.dispose();
            Vehicle.setPendingVinValidation(true);
            Dongle.setPendingPinValidation(true);
            DongleHelper.getInstance().requestCanData();
            DongleHelper.getInstance().setupDongleClock();
            mView.hideProgress();
            mView.connectWithoutInvite();
            return;
        }

        if (mTruckData.getPin() <= 0) {
            mCommService.endConnection();
            // The alert runs on the main looper, and anything thrown by the view is swallowed.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Timber.d("> BT Connection: Alert Invalid PIN");
                    mView.errorPin();
                } catch (Exception ignore) {
                }
            });
            return;
        }

        Dongle dongle = Dongle.getDongleByPin(pin);
        boolean isValid = Dongle.isValidDongle(dongle);
        Timber.d("> BT Connection: Verify PIN " + pin + " / isValid = " + isValid);

        if (isValid) {
            Dongle.setActiveDongleByPin(pin);
            subscribe(subscribeRequestVin());
            return;
        }
        Timber.d("> BT Connection: Invalid PIN " + pin);

        // First failure: the PIN is stored and a sync started; onEldDataSyncDone then calls
        // retryValidation, which checks it again.
        if (!mSyncRequestedForValidation) {
            mPendingPin = pin;
            mPendingValidationType = PENDING_VALIDATION_PIN;
            mSyncRequestedForValidation = true;
            startSync();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Timber.d("> BT Connection: Alert Invalid PIN");
                    mView.hideProgress();
                    // No stored dongle for this PIN keeps the connection and marks the PIN
                    // pending; a stored but invalid dongle ends the connection.
                    if (dongle == null) {
                        Dongle.setPendingPinValidation(true);
                        mView.unknownPin();
                    } else {
                        mCommService.endConnection();
                        mView.invalidPin();
                    }

                } catch (Exception ignore) {
                }
            });
        }
    }

    private void verifyVin(String vin) {
        // The VIN poll starts only after verifyPin has called setActiveDongleByPin, so the current
        // dongle's account is normally the one this PIN resolved to.
        long accountId = Dongle.getCurrentDongle().getActivation().getAccount().getId();
        boolean isValid = Vehicle.isValidVin(vin, accountId);

        Timber.d("> BT Connection: Received VIN: " + vin + " / isValid " + isValid);
        if (isValid) {
            Vehicle.setActiveVehicleByVin(vin, accountId);
            Vehicle.setManualVin(false);
            mView.hideProgress();
            mView.onDongleConnectSuccess(vin);
        } else {
            Timber.d("> BT Connection: Invalid VIN " + vin);
            // Same single-retry rule as for the PIN: the first failure syncs and is rechecked, and
            // a second failure shows the alert.
            if (!mSyncRequestedForValidation) {
                mPendingVin = vin;
                mPendingValidationType = PENDING_VALIDATION_VIN;
                mSyncRequestedForValidation = true;
                startSync();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        Timber.d("> BT Connection: Alert Invalid VIN");
                        Vehicle.setPendingVinValidation(true);
                        mView.hideProgress();
                        mView.invalidVin();
                    } catch (Exception ignore) {
                    }
                });
            }
        }
    }

    /**
     * A plain Handler binds to the calling thread's looper, here the one running onActivityStart;
     * it is rebuilt on every start and set to null on stop.
     */
    private void initMessageHandler() {
        mMessageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_SET_PROGRESS:
                        // obtainMessage boxed the status as an Integer, so the cast matches what
                        // mCommListener sends.
                        mStatus = (Integer) msg.obj;
                        switch (mStatus) {
                            case STATUS_CONNECTING:
                                Timber.d("> BT Connection: Message Handler STATUS_CONNECTING");
                                mView.showProgress(null);
                                mView.showToast(mContext.getString(R.string.message_dongle_connecting));
                                break;
                            case STATUS_CONNECTED:
                                Timber.d("> BT Connection: Message Handler STATUS_CONNECTED");
                                mView.showToast(mContext.getString(R.string.device_connected));
                                EldBluetoothDevice.setIsNoDongle(false);
                                // Reaching CONNECTED is what starts the PIN poll for a fresh
                                // connection.
                                subscribe(subscribeRequestPin());
                                break;
                            case STATUS_DISCONNECTED:
                                Timber.d("> BT Connection: Message Handler STATUS_DISCONNECTED");
                                mView.hideProgress();
                                mView.showToast(mContext.getString(R.string.message_dongle_disconnected));
                                break;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Only clears the flag, so a sync finishing after the screen stops does not re-run a pending
     * check.
     */
    private void unregisterSyncReceiver() {
        mSyncRequestedForValidation = false;
    }

    @Override
    public void onEldDataSyncDone() {
        retryValidation();
    }

    /**
     * Does nothing unless a sync was requested for a failed check. The flag is cleared only after
     * the check, so a check that fails again sees it still set and shows its alert instead of
     * starting another sync.
     */
    public void retryValidation() {
        if (!mSyncRequestedForValidation) {
            return;
        }

        switch (mPendingValidationType) {
            case PENDING_VALIDATION_VIN:
                verifyVin(mPendingVin);
                break;
            case PENDING_VALIDATION_PIN:
                verifyPin(mPendingPin);
                break;
        }

        mSyncRequestedForValidation = false;
    }

    /**
     * Completion is not observed here; the retry happens only when onEldDataSyncDone is called.
     */
    public void startSync() {
        Timber.d("> BT Connection: onCreateMobileTokenSuccess Starting Sync");
        Intent intent = new Intent(mContext, SyncService.class);
        mContext.startService(intent);
    }

    @Override
    public void onActivityStart() {
        // The message handler is created before the CommService listener is added, since listener
        // callbacks post to it at once.
        initMessageHandler();
        subscribe(subscribeTruckData());
        mCommService.addListener(mCommListener);
        registerBluetoothReceiver();
    }

    @Override
    public void onActivityStop() {
        // The base class disposes the TruckData subscription and any PIN or VIN poll registered
        // through subscribe.
        super.onActivityStop();
        mCommService.removeListener(mCommListener);
        unregisterSyncReceiver();
        unregisterBluetoothReceiver();
        // Set to null only after the listener and bond receiver are removed, which are the two
        // sources that post to it.
        mMessageHandler = null;
    }

    private void registerBluetoothReceiver() {
        Timber.d("> BT Connection: registerBluetoothReceiver() isBluetoothReceiverRegistered: " + isBluetoothReceiverRegistered);
        if (!isBluetoothReceiverRegistered) {
            isBluetoothReceiverRegistered = true;
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // A LocalBroadcastManager receiver only hears broadcasts sent inside the app, such as
            // the bond changes BluetoothBondReceiver forwards.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBondReceiver, filter);
        }
    }

    private void unregisterBluetoothReceiver() {
        try {
            Timber.d("> BT Connection: unregisterBluetoothReceiver() isBluetoothReceiverRegistered: " + isBluetoothReceiverRegistered);
            if (isBluetoothReceiverRegistered) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBondReceiver);
                isBluetoothReceiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BONDED waits one second on mMessageHandler, then retries connectBluetoothDevice with
     * mConnectingDevice, which now takes the scan path. BOND_NONE hides progress and reports a
     * pairing failure.
     */
    class BondReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Timber.d("> BT Connection: action received: " + action);

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Timber.d("> BT Connection: Bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Timber.d("> BT Connection: Bonded");
                        mMessageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectBluetoothDevice(mConnectingDevice);
                            }
                        }, 1000);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        mView.hideProgress();
                        mView.showToast(mContext.getString(R.string.message_failed_to_pair));
                        Timber.d("> BT Connection: Bonding None - Alert Fail");
                        break;
                }
            }
        }

    };

    @Override
    public void setupBluetooth() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which makes connectDongle
        // report that Bluetooth is unavailable.
        mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null){
            if(!mBluetoothAdapter.isEnabled()){
                // enable() only starts turning the adapter on and returns before it is ready.
                mBluetoothAdapter.enable();
            }
        }
    }




}
