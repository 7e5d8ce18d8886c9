/*
 * Runs a bound Android service that holds one BLE GATT connection to a device, turns on
 * notifications for a caller-given set of characteristics, and sends outgoing byte messages
 * through a queue in chunks of at most 20 bytes. Setup is a chain of asynchronous steps. connect()
 * opens the GATT handle, and the connected callback starts service discovery. Discovery then
 * either asks for a bond or reads the device-name characteristic, that read starts enabling
 * notifications one characteristic at a time, and the last descriptor write marks the link ready.
 * A broadcast receiver for adapter and bond events and the GATT callback both update the shared
 * progress flags and report progress to clients as broadcast intents. A one-second timer counts
 * watchdog ticks and calls disconnect() then connect() when the link is down or setup, writes or
 * incoming data stall. Clients call initialize() and setToNotify() before connecting, and queued
 * data goes out only once ready() is true.
 */
package com.pellenex.eld.bluetooth.le;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import br.com.jalnotor.protocol.open.app.VarReadRequestMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * Service for managing connection and data communication with a GATT server hosted
 * on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    private final static String TAG = "BTService";
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address of the current target, stored only after connectGatt returns a handle and cleared by
     * close(); the callbacks and the read and write paths look the device up again from it, and
     * the timer runnable ticks only while it is non-empty.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Current GATT handle, or null before any connect and after disconnect(), close() or
     * scheduleCrazyReset(); the disconnect callback compares its own handle with this one to
     * ignore replaced handles.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Retry limit for a write the stack rejects; retries are posted every 1000 ms while the
     * attempt counter is not above this value.
     */
    private static final int ATTEMPT_TO_REWRITE = 5;
    /**
     * Largest chunk, in bytes, that addMessageToQueue puts in one queue entry; longer messages are
     * cut into 20-byte pieces plus a shorter tail.
     */
    private static final int BLE_MESSAGE_LIMIT = 20;
    /**
     * Action strings sent with sendBroadcast; receivers must filter on these exact values to
     * follow connection, bond and data events.
     */
    public static final String ACTION_GATT_CONNECTED = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_DESCRIPTOR_WRITTEN = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_DESCRIPTOR_WRITTEN";
    public static final String ACTION_DATA_AVAILABLE = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_DATA_AVAILABLE";
    public static final String ACTION_RSSI_AVAILABLE = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_RSSI_AVAILABLE";
    public static final String ACTION_BOND_NONE = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_NONE";
    public static final String ACTION_BOND_BONDING = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_BONDING";
    public static final String ACTION_BOND_BONDED = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_BONDED";
    public static final String ACTION_BOND_SEEMS_TO_BE_BONDED = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_SEEMS_TO_BE_BONDED";
    public static final String ACTION_DEVICE_CONNECTED = "br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_DEVICE_CONNECTED";
    /**
     * Extra keys: PARSED_UUID_DATA carries a characteristic UUID string, PARSED_VALUE_DATA its raw
     * bytes, and RSSI_DATA the int signal strength.
     */
    public static final String PARSED_UUID_DATA = "br.com.jalnotor.positron.le.BluetoothPSTService.PARSED_UUID_DATA";
    public static final String PARSED_VALUE_DATA = "br.com.jalnotor.positron.le.BluetoothPSTService.PARSED_VALUE_DATA";
    public static final String RSSI_DATA = "br.com.jalnotor.positron.le.BluetoothPSTService.RSSI_DATA";

    /**
     * Watchdog period and limits, counted in ticks of MAIN_TIMER_SECONDS each; with a 1-second
     * tick, setup must finish within 25 ticks, and a confirmed write or incoming data must arrive
     * within 45 ticks, or evaluateBluetoothRestart reconnects.
     */
    public static final int MAIN_TIMER_SECONDS = 1;
    public static final int NOT_INITIALIZED_TIMEOUT = 25;
    public static final int WRITE_NOT_RECEIVED = 45;
    public static final int NOT_RECEIVED_TIMEOUT = 30;
    public static final int READ_NOT_RECEIVED = 45;

    /**
     * evaluateStatus restarts its call counter on every 60th call.
     */
    public static final int REQUEST_DONGLE_STATUS = 60;

    /**
     * With mPersistence false, evaluateBluetoothRestart stops after one connect() attempt;
     * mTriedToConnectOnce is set by a successful connect() and cleared by disconnect(), close()
     * and scheduleCrazyReset().
     */
    private boolean mPersistence = true,
            mTriedToConnectOnce = false;

    /**
     * Rejected-write retries so far; see ATTEMPT_TO_REWRITE.
     */
    private int mAttemptsToRewrite = 0;

    /**
     * mWriting is true while a write the stack accepted is waiting for onCharacteristicWrite, and
     * it stops writeCharacteristic from starting a second one, so at most one chunk is in flight.
     */
    private boolean mWriting = false,
            hasToRequestDongleStatus = false;

    /**
     * Set when connect() finds the adapter not on, or when a crazy reset turns the adapter back
     * on; while it is set the timer does not reconnect, and the STATE_ON event clears it together
     * with the link flags.
     */
    private boolean mPostponedConnection = false;
    /**
     * True from scheduleCrazyReset() until the receiver sees STATE_OFF and turns the adapter back
     * on.
     */
    private boolean mCrazyReset = false;
    /**
     * Link progress flags set along the connection chain: mConnecting by connect(), mConnected by
     * the connected callback, mDiscovered after service discovery, and mDescriptorWritten together
     * with mDeviceNameFirstRead once all notifications are enabled; ready() needs the last four.
     */
    private boolean mConnecting = false,
            mConnected = false,
            mBond = false,
            mDiscovered = false,
            mDescriptorWritten = false,
            mDeviceNameFirstRead = false;

    /**
     * Watchdog counters, each raised by one per evaluateBluetoothRestart call; they return to 0 on
     * progress (setup finished, a matching write confirmation, incoming notification data) and
     * after each reconnect.
     */
    private int mWatchNotInitialized = 0,
            mWatchWriteNotReceived = 0,
            mWatchReadNotReceived = 0;

    private int mRequestStatusCount = 0;

    /**
     * Runs the write timeout and write retry runnables on the looper of the thread that built the
     * service.
     */
    Handler mHandler = new Handler();

    /**
     * mToNotify holds the characteristic UUID strings whose notifications are wanted, as given to
     * setToNotify(); mNotNotifiedYet is a fresh copy made on each service discovery, and one UUID
     * is taken out of it per descriptor write request.
     */
    Set<String> mToNotify = null;
    Set<String> mNotNotifiedYet = null;

    /**
     * Outgoing chunks in send order; the head is the chunk being written and leaves the queue only
     * when onCharacteristicWrite reports success.
     */
    List<BluetoothMessage> mMessageQueue = null;

    // Implements the actions that may occur with bluetoothAdapter
    private final BroadcastReceiver mBluetoothUpdateReceiver = new BroadcastReceiver() {
        // Handles adapter power changes, which finish a crazy reset, and bond changes, which move
        // setup forward or undo it; the ACL branches only log.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Timber.d("mBluetoothUpdateReceiver.onReceive");

            @SuppressWarnings("unused") final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Timber.d("BluetoothAdapter.ACTION_STATE_CHANGED at mBluetoothUpdateReceiver.onReceive");

                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Timber.d("BluetoothDevice.STATE_OFF at mBluetoothUpdateReceiver.onReceive");
                        // Second half of a crazy reset: once the adapter is fully off it is turned
                        // back on, and mPostponedConnection keeps the timer from reconnecting
                        // until STATE_ON arrives.
                        if (mCrazyReset) {
                            Timber.w("Crazy reset is going to be completed. Requesting turning on now.");
                            mBluetoothAdapter.enable();
                            mCrazyReset = false;
                            mPostponedConnection = true;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Timber.d("BluetoothDevice.STATE_TURNING_OFF at mBluetoothUpdateReceiver.onReceive");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Timber.d("BluetoothDevice.STATE_ON at mBluetoothUpdateReceiver.onReceive");
                        // With mConnecting and mConnected both false, the next timer tick takes
                        // the not-connected branch of evaluateBluetoothRestart and calls connect()
                        // for the stored address.
                        if (mPostponedConnection) {
                            mConnecting = false;
                            mConnected = false;
                            mDiscovered = false;
                            mDescriptorWritten = false;
                            mDeviceNameFirstRead = false;
                            hasToRequestDongleStatus = false;
                            mPostponedConnection = false;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Timber.d("BluetoothDevice.STATE_TURNING_ON at mBluetoothUpdateReceiver.onReceive");
                        break;
                    default:
                        Timber.d("default at onReceive at mBluetoothUpdateReceiver");
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                Timber.d("BluetoothAdapter.ACTION_BOND_STATE_CHANGED at onReceive at mBluetoothUpdateReceiver");

                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Timber.d("BluetoothDevice.BOND_BONDING at mBluetoothUpdateReceiver.onReceive");
                        broadcastUpdate(ACTION_BOND_BONDING);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Timber.d("BluetoothDevice.BOND_BONDED at mBluetoothUpdateReceiver.onReceive");
                        broadcastUpdate(ACTION_BOND_BONDED);
                        // A finished bond ends the connecting phase and moves setup on to the
                        // device-name read, the step that onServicesDiscovered left waiting while
                        // the device was unbonded.
                        mBond = true;
                        mConnecting = false;
                        requestDeviceName();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Timber.d("BluetoothDevice.BOND_NONE at mBluetoothUpdateReceiver.onReceive");
                        // Losing the bond clears the setup flags, so ready() turns false;
                        // mConnected is kept, and the setup watchdog counts again and reconnects
                        // after 25 ticks unless setup completes again.
                        mBond = false;
                        mDiscovered = false;
                        mDescriptorWritten = false;
                        mDeviceNameFirstRead = false;
                        broadcastUpdate(ACTION_BOND_NONE);
                        break;
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Timber.d("BluetoothDevice.ACTION_ACL_CONNECTED at mBluetoothUpdateReceiver.onReceive");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Timber.d("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED at mBluetoothUpdateReceiver.onReceive");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Timber.d("BluetoothDevice.ACTION_ACL_DISCONNECTED at mBluetoothUpdateReceiver.onReceive");
            }
        }
    };

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Handles link up and down; only newState picks the branch, status is not checked.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Timber.d("mGattCallback.onConnectionStateChange");

            if (gatt == null) {
                return;
            }
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Timber.d("BluetoothProfile.STATE_CONNECTED at mGattCallback.onConnectionStateChange");
                // The device is looked up again from the stored address instead of being taken
                // from gatt; if the lookup gives null, the link is not marked connected.
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
                if (device == null) {
                    Timber.e("Device not found at mGattCallback.onConnectionStateChange with BluetoothProfile.STATE_CONNECTED. Unable to bond.");
                    return;
                }

                intentAction = ACTION_GATT_CONNECTED;
                mConnected = true;
                broadcastUpdate(intentAction);

                // An existing bond is only recorded here. Discovery starts in every bond state,
                // and onServicesDiscovered decides whether to bond or to read the device name.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Timber.d("device.getBondState() is BluetoothDevice.BOND_NONE at mGattCallback.onConnectionStateChange");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Timber.d("device.getBondState() is BluetoothDevice.BOND_BONDING at mGattCallback.onConnectionStateChange");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        broadcastUpdate(ACTION_BOND_SEEMS_TO_BE_BONDED);
                        mBond = true;
                        Timber.d("device.getBondState() is BluetoothDevice.BOND_BONDED at mGattCallback.onConnectionStateChange");
                        break;
                }

                // Attempts to discover services after successful connection.
                discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Timber.d("BluetoothProfile.STATE_DISCONNECTED at mGattCallback.onConnectionStateChange");

                try {
                    // The handle that reported the disconnect is closed, so the next connect
                    // always builds a new one. An exception from close() is caught.
                    gatt.close();
                    Timber.d("mBluetoothGatt.close() - closed");
                } catch (Exception e) {
                    Timber.d("mBluetoothGatt.close() - ignoring: " + e);
                }

                // A disconnect from a handle other than the current one, such as the old handle
                // after connect() replaced it, gets only the close above. When mBluetoothGatt is
                // null, as after disconnect(), the disconnect is still broadcast.
                if (mBluetoothGatt != null && gatt != mBluetoothGatt) {
                    return;
                }

                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
                if (device == null) {
                    Timber.e("Device not found at mGattCallback.onConnectionStateChange with BluetoothProfile.STATE_DISCONNECTED. Unable to bond.");
                    return;
                }

                // mConnecting is left unchanged, so the timer reconnects at once only if setup had
                // already cleared it; a link that drops mid-setup is reconnected by the 25-tick
                // setup watchdog instead.
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnected = false;
                mDiscovered = false;
                mDescriptorWritten = false;
                mDeviceNameFirstRead = false;
                broadcastUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Timber.d("BluetoothProfile.STATE_CONNECTING at mGattCallback.onConnectionStateChange");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Timber.d("BluetoothProfile.STATE_DISCONNECTING at mGattCallback.onConnectionStateChange");
            }
        }

        // Rebuilds the per-connection notification work list. On success it asks for a bond when
        // there is none, or reads the device-name characteristic when already bonded; for a device
        // being bonded, the read waits for the BOND_BONDED broadcast.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Timber.d("mGattCallback.onServicesDiscovered");

            if (gatt == null) {
                return;
            }

            // Rebuilt on every discovery, even a failed one, so each connection enables every UUID
            // in mToNotify again; mToNotify is iterated here and has to be set by then.
            mNotNotifiedYet = new HashSet<>();

            for (String s : mToNotify) {
                mNotNotifiedYet.add(s);
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("BluetoothGatt.GATT_SUCCESS at mGattCallback.onServicesDiscovered");

                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
                if (device == null) {
                    Timber.e("Device not found at mGattCallback.onServicesDiscovered. ");
                    return;
                }

                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Timber.d("device.getBondState() is BluetoothDevice.BOND_NONE at mGattCallback.onServicesDiscovered");
                        try {
                            // createBond only starts bonding; its outcome arrives as
                            // ACTION_BOND_STATE_CHANGED in the receiver. A false return or an
                            // exception is only logged, leaving further progress to a bond event
                            // or the setup watchdog.
                            if (createBond(device)) {
                                Timber.d("device.createBond() == true at mGattCallback.onServicesDiscovered");
                            } else {
                                Timber.e("device.createBond() == false at mGattCallback.onServicesDiscovered");
                            }
                        } catch (Exception e) {
                            Timber.e("Could not call createBond at mGattCallback.onServicesDiscovered " + e.toString());
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Timber.d("device.getBondState() is BluetoothDevice.BOND_BONDING at mGattCallback.onServicesDiscovered");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Timber.d("device.getBondState() is BluetoothDevice.BOND_BONDED at mGattCallback.onServicesDiscovered");
                        requestDeviceName();
                        break;
                }

                // mDiscovered is set on success in every bond state, including while bonding is
                // still pending.
                mDiscovered = true;
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Timber.e("mGattCallback.onServicesDiscovered status = " + status);
            }
        }

        // Incoming notification data resets the read watchdog, so a device that sends nothing for
        // 45 ticks is reconnected.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (gatt == null) {
                return;
            }

            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            mWatchReadNotReceived = 0;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (gatt == null) {
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("BluetoothGatt.GATT_SUCCESS at mGattCallback.onCharacteristicRead");

                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                // A read of the device-name characteristic starts notification setup; other reads
                // are only broadcast. ACTION_DEVICE_CONNECTED goes out before the descriptor
                // writes finish, so ready() can still be false when clients get it.
                if (characteristic.getUuid().toString().equals(GattHelper.DEVICE_NAME__CHARACTERISTIC)) {
                    requestCharacteristicsNotification();
                    broadcastUpdate(ACTION_DEVICE_CONNECTED);
                }
            } else {
                Timber.e("mGattCallback.onCharacteristicRead status = " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt == null) {
                return;
            }

            // The 1000 ms write timeout posted by writeCharacteristic is cancelled first, whatever
            // the status.
            mHandler.removeCallbacks(mRunnableResetGatt);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("writeCharacteristic - onCharacteristicWrite - Success: true / mWriting: " + mWriting);

                // Both branches drop the head chunk; only a callback value equal to the head's
                // bytes also resets the write watchdog. Example: head [1,2,3] with callback value
                // [1,2,3] is removed and the counter zeroed, while a callback value [9] still
                // removes it but leaves the counter running.
                if (!mMessageQueue.isEmpty()) {
                    BluetoothMessage firstMessage = mMessageQueue.get(0);
                    boolean removed = false;
                    Timber.e("writeCharacteristic - onCharacteristicWrite - first message on queue " + Arrays.toString(firstMessage.getMessage()));
                    Timber.e("writeCharacteristic - onCharacteristicWrite - received message " + Arrays.toString(characteristic.getValue()));

                    if (Arrays.equals(characteristic.getValue(), firstMessage.getMessage())) {
                        Timber.d("writeCharacteristic - onCharacteristicWrite removing from queue");
                        mMessageQueue.remove(0);
                        removed = true;
                        mWatchWriteNotReceived = 0;
                    }

                    if (!removed) {
                        mMessageQueue.remove(0);
                        Timber.d("writeCharacteristic - onCharacteristicWrite is not last message");
                    }
                }

                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            } else {
                // On a failed status the head stays queued and is written again below, and the
                // write watchdog is pushed to its limit, so a connected link is reset on the next
                // tick unless it is still connecting.
                notifyMessageNotWriting();
                Timber.d("writeCharacteristic - onCharacteristicWrite - Success: false / mWriting: " + mWriting + " / " + status);
            }

            // Clearing mWriting before calling writeCharacteristic lets the next chunk, or the
            // same one after a failure, go out; an empty queue ends the chain.
            mWriting = false;
            writeCharacteristic();
        }

        // Each successful descriptor write moves the one-at-a-time notification setup on until the
        // work list is empty. Example with mToNotify {A, B}: the first request writes A's
        // descriptor and leaves {B}; this callback then requests B and leaves {}; the next
        // callback finds the list empty and marks setup complete.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Timber.d("mGattCallback.onDescriptorWrite");

            if (gatt == null) {
                return;
            }

            boolean success = (status == BluetoothGatt.GATT_SUCCESS);

            Timber.d("### onDescriptorWrite - Queue size " + mMessageQueue.size()
                    + " / Status " + success);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("BluetoothGatt.GATT_SUCCESS at mGattCallback.onDescriptorWrite");

                broadcastUpdate(ACTION_GATT_DESCRIPTOR_WRITTEN);

                if (mNotNotifiedYet != null) {
                    if (mNotNotifiedYet.isEmpty()) {
                        mDescriptorWritten = true;

                        // The device name read step is counted as done, which also stops the
                        // initialization watchdog through timer. A connection still marked as
                        // connecting finishes here.
                        mDeviceNameFirstRead = true;
                        if (mConnecting) {
                            mConnecting = false;
                        }
                    } else {
                        requestCharacteristicsNotification();
                    }
                }
            } else {
                // After a failed write the remaining UUIDs are not requested here, so setup
                // completes only after the setup watchdog reconnects and the chain runs again.
                Timber.e("mGattCallback.onDescriptorWrite status = " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Timber.d("mGattCallback.onReadRemoteRssi");

            if (gatt == null) {
                return;
            }

            // Only successful RSSI reads reach clients; failures are logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("BluetoothGatt.GATT_SUCCESS at mGattCallback.onReadRemoteRssi rssi = " + rssi);
                broadcastUpdate(ACTION_RSSI_AVAILABLE, rssi);
            } else {
                Timber.e("mGattCallback.onReadRemoteRssi status = " + status);
            }
        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra(RSSI_DATA, rssi);
        sendBroadcast(intent);
    }

    /**
     * A null or empty characteristic value gives an intent with no extras, so receivers have to
     * allow PARSED_UUID_DATA and PARSED_VALUE_DATA to be absent.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(action);

        final byte[] value = characteristic.getValue();
        if (value != null && value.length > 0) {

            intent.putExtra(PARSED_UUID_DATA, characteristic.getUuid().toString());
            intent.putExtra(PARSED_VALUE_DATA, value);
        }

        sendBroadcast(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * The queue is created here, so addMessageToQueue and the write callbacks rely on onCreate
     * having run; the receiver registered here is released in onDestroy.
     */
    @Override
    public void onCreate() {
        Timber.d("onCreate");

        mMessageQueue = new ArrayList<>();
        mConnecting = false;
        mConnected = false;
        mBond = false;
        mDiscovered = false;
        mDescriptorWritten = false;
        mDeviceNameFirstRead = false;
        hasToRequestDongleStatus = false;
        mWatchNotInitialized = 0;
        mWatchWriteNotReceived = 0;
        mWatchReadNotReceived = 0;
        mRequestStatusCount = 0;

        registerReceiver(mBluetoothUpdateReceiver, makeBluetoothUpdateIntentFilter());
    }

    /**
     * Stops the periodic timer and both pending write runnables so none of them runs after
     * destruction; the GATT handle is closed in onUnbind through close(), not here.
     */
    @Override
    public void onDestroy() {
        Timber.d("onDestroy");

        mTimerHandler.removeCallbacks(mTimerRunnable);
        mHandler.removeCallbacks(mRunnableResetGatt);
        mHandler.removeCallbacks(mRunnableRewrite);
        unregisterReceiver(mBluetoothUpdateReceiver);
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Gives bound clients in the same process a direct reference for calling the public
         * methods.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Timber.e("Problems to initialize BluetoothManager at initialize.");
                return false;
            }
        }

        // The adapter is fetched again on every call even when the manager is cached; connect(),
        // disconnect() and scheduleCrazyReset() do nothing while it is null.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Timber.e("Problems to obtain a BluetoothAdapter at initialize.");
            return false;
        }

        return true;
    }

    /**
     * One watchdog tick. While connecting, the write and read counters are held at 0 so they
     * cannot time out during setup, and once setup is complete the setup counter is held at 0;
     * evaluateBluetoothRestart then adds one to each. Example: during connecting each tick leaves
     * write and read at 1, so only the 25-tick setup limit can fire.
     */
    public void timer(final String targetAddress) {
        // nera else aqui. Verificacoes independentes
        if (mConnecting) {
            mWatchWriteNotReceived = 0;
            mWatchReadNotReceived = 0;
        }

        if (mDeviceNameFirstRead) {
            mWatchNotInitialized = 0;
        }

        evaluateBluetoothRestart(targetAddress);
    }

    /**
     * Starts a full adapter power cycle: the GATT handle is disconnected and closed and the
     * adapter switched off, then the receiver's STATE_OFF and STATE_ON branches finish the cycle
     * and the timer reconnects. Returns false, doing nothing, when the adapter is missing or
     * already off. persistence replaces mPersistence, and mTriedToConnectOnce is cleared so a
     * non-persistent service gets one more attempt.
     */
    public boolean scheduleCrazyReset(boolean persistence) {
        if (mBluetoothAdapter == null) {
            Timber.e("BluetoothAdapter not initialized properly at connect.");
            return false;
        }

        if (mBluetoothAdapter.isEnabled()) {
            Timber.w("Crazy reset is going to be started. Requesting turning off now.");

            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }

            mBluetoothAdapter.disable();

            mCrazyReset = true;
            mTriedToConnectOnce = false;
            mPersistence = persistence;
            return true;
        }
        return false;
    }

    /**
     * Same as timer() except the setup counter is not held at 0 after setup completes, so calling
     * this repeatedly with no timer() in between lets that counter reach 25 and force a reconnect
     * on a healthy link.
     */
    public void evaluateRestart(final String targetAddress) {
        // nera else aqui. Verificacoes independentes
        if (mConnecting) {
            mWatchWriteNotReceived = 0;
            mWatchReadNotReceived = 0;
        }
        evaluateBluetoothRestart(targetAddress);
    }

    /**
     * Counts calls while a handle exists; on every 60th call, or on any call while
     * hasToRequestDongleStatus is set, it logs and restarts the count. Example: from 0, the 60th
     * call makes the count 60, 60 % 60 is 0, and the count goes back to 0.
     */
    private void evaluateStatus() {

        if (mBluetoothGatt != null) {

            if ((++mRequestStatusCount % REQUEST_DONGLE_STATUS == 0) || hasToRequestDongleStatus) {
                Timber.d("REQUEST_DONGLE_STATUS at evaluateStatus");
                mRequestStatusCount = 0;
            }
        }
    }

    /**
     * Enables notification for one UUID per call. It takes one entry of mNotNotifiedYet, searches
     * the services in order for a characteristic with that UUID, turns on local notification,
     * writes the enable value to the descriptor and removes the UUID. The next call comes from
     * onDescriptorWrite, because the stack runs one GATT operation at a time.
     */
    private void requestCharacteristicsNotification() {
        Timber.d("requestCharacteristicsNotification");

        if (mBluetoothGatt == null) {
            return;
        }

        List<BluetoothGattService> services = mBluetoothGatt.getServices();
        for (BluetoothGattService service : services) {
            if (mNotNotifiedYet == null || mNotNotifiedYet.isEmpty()) {
                return;
            }

            // The same UUID is taken on every pass, since the set does not change until a match is
            // found; if no service holds it, the method returns without a write, no
            // onDescriptorWrite follows, and the remaining entries stay pending.
            String uuid = mNotNotifiedYet.iterator().next();
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic == null) {
                continue;
            }

            UUID descriptor_uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            // setCharacteristicNotification only enables delivery on this side; the device starts
            // sending once this descriptor holds ENABLE_NOTIFICATION_VALUE.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptor_uuid);

            boolean ret = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            Timber.d("onServicesDiscovered setCharacteristicNotification characteristic " + characteristic.getUuid().toString() + " set true for notification " + ret);

            boolean ret2 = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Timber.d("onServicesDiscovered setValue characteristic " + descriptor.getUuid().toString() + " set ENABLE_NOTIFICATION_VALUE for notification " + ret2);

            boolean ret3 = mBluetoothGatt.writeDescriptor(descriptor);
            Timber.d("onServicesDiscovered writeDescriptor " + descriptor.getUuid().toString() + " wrote " + ret3);

            // The UUID is removed when the write is requested, not when it completes, so
            // onDescriptorWrite finding the set empty means the last write has just finished.
            mNotNotifiedYet.remove(uuid);
            return;
        }
    }

    /**
     * Adds one to each watchdog counter, then reconnects with disconnect() followed by connect()
     * when the link is neither connected nor connecting, or when any counter has reached its
     * limit. It stops after the increments when a non-persistent service has already tried once,
     * or while a crazy reset or postponed connection is pending. After a reconnect all counters
     * return to 0, whether or not connect() succeeded.
     */
    private void evaluateBluetoothRestart(final String targetAddress) {
        mWatchNotInitialized++;
        mWatchWriteNotReceived++;
        mWatchReadNotReceived++;

        if (!mPersistence && mTriedToConnectOnce)
            return;

        if (mCrazyReset || mPostponedConnection) {
            Timber.w("The connection process must not be fired now because it is postponed or it is in crazy reset.");
            return;
        }

        // disconnect() runs first to drop any current handle and clear the link flags before
        // connect() opens a new one.
        if (!mConnected && !mConnecting) {
            Timber.w("Calling disconnect at evaluateBluetoothRestart due to disconnection detected");
            disconnect();

            Timber.w("Calling connect at evaluateBluetoothRestart due to disconnection detected");
            connect(targetAddress);

            mWatchNotInitialized = 0;
            mWatchWriteNotReceived = 0;
            mWatchReadNotReceived = 0;
        } else if ((mWatchNotInitialized >= NOT_INITIALIZED_TIMEOUT) || (mWatchWriteNotReceived >= WRITE_NOT_RECEIVED) || (mWatchReadNotReceived >= READ_NOT_RECEIVED)) {
            Timber.e("mNotInitilized = " + mWatchNotInitialized + " mWriteNotReceived = " + mWatchWriteNotReceived + " mReadNotReceived = " + mWatchReadNotReceived + " at evaluateBTRestart mConnected " + mConnected + " / mConnecting " + mConnecting);

            Timber.w("Calling disconnect at evaluateBluetoothRestart due to watch dog timeout");
            disconnect();

            Timber.w("Calling connect at evaluateBluetoothRestart due to watch dog timeout");
            connect(targetAddress);

            mWatchNotInitialized = 0;
            mWatchWriteNotReceived = 0;
            mWatchReadNotReceived = 0;
        }
    }

    /**
     * Stores the caller's set; onServicesDiscovered copies it into mNotNotifiedYet on every
     * discovery, so it has to be non-null before then.
     */
    public void setToNotify(Set<String> toNotify) {
        mToNotify = toNotify;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        Timber.i("### connect() " + address);

        if (address == null) {
            Timber.w("Unspecified address at connect.");
            return false;
        }

        if (mBluetoothAdapter == null) {
            Timber.e("BluetoothAdapter not initialized properly at connect.");
            return false;
        }

        // When the adapter is not on, the attempt is only recorded in mPostponedConnection; the
        // receiver's STATE_ON branch clears it and the timer then retries.
        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            Timber.w("Postponing connect because bluetooth is not turned on yet.");
            mPostponedConnection = true;
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothGatt != null) {
            // The old handle is only disconnected, and the reference dropped; its
            // STATE_DISCONNECTED callback closes it and, finding a different current handle,
            // returns without touching the new link's flags.
            mBluetoothGatt.disconnect();
            mBluetoothGatt = null;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Timber.w("Device not found at connect. Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // The address is stored after connectGatt, so callbacks use mBluetoothDeviceAddress to
        // look the device up again.
        if (mBluetoothGatt == null) {
            Timber.w("connectGatt returned null at connect.");
            return false;
        }
        // mConnecting starts the setup phase: timer() holds the write and read counters at 0 until
        // bonding or notification setup clears it, and evaluateBluetoothRestart does not treat the
        // link as down meanwhile.
        mBluetoothDeviceAddress = address;
        mConnecting = true;
        mRequestStatusCount = 0;
        mTriedToConnectOnce = true;
        return true;
    }

    /**
     * The result arrives in onServicesDiscovered; a false return is only logged, leaving recovery
     * to the setup watchdog.
     */
    private void discoverServices() {
        if (mBluetoothAdapter == null) {
            Timber.e("BluetoothAdapter not initialized properly at discoverServices.");
            return;
        }

        if (mBluetoothGatt == null) {
            Timber.e("BluetoothGatt not created properly at discoverServices.");
            return;
        }

        if (mBluetoothGatt.discoverServices()) {
            Timber.d("mBluetoothGatt.discoverServices has returned true at discoverServices.");
        } else {
            Timber.e("mBluetoothGatt.discoverServices has returned false at discoverServices.");
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        Timber.i("### disconnect()");
        if (mBluetoothAdapter == null) {
            Timber.w("BluetoothAdapter not initialized properly at disconnect.");
            return;
        }

        if (mBluetoothGatt == null) {
            Timber.w("BluetoothGatt not created properly at disconnect.");
            return;
        }

        // The flags are cleared now rather than in the callback, so ready() is false and
        // evaluateBluetoothRestart sees the link as down from this point.
        mBluetoothGatt.disconnect();
        mConnecting = false;
        mConnected = false;
        mDiscovered = false;
        mDescriptorWritten = false;
        mDeviceNameFirstRead = false;
        mWriting = false;
        hasToRequestDongleStatus = false;
        // Dropping the reference means a later STATE_DISCONNECTED callback for this handle closes
        // it and still broadcasts the disconnect, unless a newer handle has become current by then.
        mBluetoothGatt = null;
        // Lets a non-persistent service connect once more.
        mTriedToConnectOnce = false;
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        Timber.i("### close()");
        if (mBluetoothGatt == null) {
            Timber.w("BluetoothAdapter not initialized properly at close.");
            return;
        }

        // Unlike disconnect(), the handle is closed at once and the address cleared, so the timer
        // runnable stops calling timer() until connect() stores an address again.
        mBluetoothGatt.close();

        mBluetoothDeviceAddress = null;
        mConnecting = false;
        mConnected = false;
        mDiscovered = false;
        mDescriptorWritten = false;
        mDeviceNameFirstRead = false;
        mWriting = false;
        hasToRequestDongleStatus = false;
        mBluetoothGatt = null;
        mTriedToConnectOnce = false;
    }

    /**
     * mBond is logged but not required. mDescriptorWritten and mDeviceNameFirstRead are set
     * together only when the last notification descriptor write succeeds, so ready() is true only
     * after the whole chain.
     */
    public boolean ready() {
        Timber.d("isReady: " +
                "mConnected " + mConnected +
                " / mBond " + mBond +
                " / mDiscovered " + mDiscovered +
                " / mDescriptorWritten " + mDescriptorWritten
        );

        final boolean ready = mConnected && mDiscovered && mDescriptorWritten && mDeviceNameFirstRead;
        return ready;
    }

    /**
     * The value arrives later in onCharacteristicRead, which broadcasts it and, for the
     * device-name characteristic, starts notification setup.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {

        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
            Timber.e("BluetoothAdapter or BluetoothGatt were not initialized properly at readCharacteristic.");
            return;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        if (device == null) {
            Timber.e("Device not found at readCharacteristic.");
            return;
        }

        boolean ret = mBluetoothGatt.readCharacteristic(characteristic);
        if (ret) {
            Timber.d("mBluetoothGatt.readCharacteristic returned true");
        }
    }

    /**
     * Appends a message as chunks of at most 20 bytes sharing the characteristic and type, and
     * starts writing at once when the link is ready; otherwise the chunks wait until
     * writeCharacteristic runs again.
     */
    public void addMessageToQueue(BluetoothGattCharacteristic characteristic, byte[] message, int messageType) {
        // Only one message of type VarReadRequestMessage.MTP_VRD may wait in the queue at a time
        if (messageType == VarReadRequestMessage.MTP_VRD) {
            boolean canAdd = true;

            for (BluetoothMessage bluetoothMessage : mMessageQueue) {
                if (bluetoothMessage.getMessageType() == VarReadRequestMessage.MTP_VRD) {
                    canAdd = false;
                    break;
                }
            }

            if (!canAdd) {
                return;
            }
        }

        boolean lastMessage = false;

        // Example: a 45-byte message becomes chunks of bytes 0–19, 20–39 and 40–44; a 40-byte
        // message becomes two 20-byte chunks because the 20-byte rest passes the <= test; an empty
        // message is queued as one empty chunk.
        if (message.length <= BLE_MESSAGE_LIMIT) {
            mMessageQueue.add(new BluetoothMessage(characteristic, message, messageType));
        } else {
            while (!lastMessage) {
                if (message.length <= BLE_MESSAGE_LIMIT) {
                    mMessageQueue.add(new BluetoothMessage(characteristic, message, messageType));
                    lastMessage = true;
                } else {

                    // The chunk size 20 equals BLE_MESSAGE_LIMIT; the rest array becomes the
                    // message that the next pass splits.
                    byte[] msg = new byte[20];
                    byte[] data = new byte[message.length - msg.length];

                    System.arraycopy(message, 0, msg, 0, msg.length); // first message

                    Timber.d("addMessageToQueue new message : " + Arrays.toString(msg));

                    System.arraycopy(message, msg.length, data, 0, data.length); // rest of the message

                    Timber.d("addMessageToQueue data remaning : " + Arrays.toString(data));

                    mMessageQueue.add(new BluetoothMessage(characteristic, msg, messageType));
                    message = data;
                }
            }
        }

        // If a write is already in flight, writeCharacteristic returns at once and the new chunks
        // go out through the onCharacteristicWrite chain.
        if (ready()) {
            writeCharacteristic();
        }
    }

    /**
     * Sends the head chunk if none is in flight. onCharacteristicWrite removes the head and calls
     * this method again, so the queue drains one chunk per callback. An accepted write arms a 1000
     * ms timeout; a rejected one is retried after 1000 ms up to the ATTEMPT_TO_REWRITE limit.
     */
    public void writeCharacteristic() {

        if (mMessageQueue.isEmpty()) {
            mWriting = false;
            return;
        }

        if (mWriting) {
            return;
        }

        BluetoothMessage bluetoothMessage = mMessageQueue.get(0);
        BluetoothGattCharacteristic characteristic = bluetoothMessage.getCharacteristic();
        byte[] message = bluetoothMessage.getMessage();

        // The chunk's bytes are set as the characteristic's value, which is what the GATT write
        // sends.
        characteristic.setValue(message);

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.e("writeCharacteristic - BluetoothAdapter or BluetoothGatt were not initialized properly.");
            return;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        if (device == null) {
            Timber.e("writeCharacteristic - device not found");
            return;
        }

        boolean ret = mBluetoothGatt.writeCharacteristic(characteristic);
        // Set only when the write call was accepted. A rejected call is retried below after a
        // delay.
        mWriting = ret;

        Timber.e("### writeCharacteristic ret " + ret + " / Queue size " + mMessageQueue.size() + " / message " + Arrays.toString(message));

        if (ret) {
            // If onCharacteristicWrite does not cancel this within 1000 ms, mRunnableResetGatt
            // clears mWriting and pushes the write watchdog to its limit.
            mHandler.postDelayed(mRunnableResetGatt, 1000);
        } else {
            // Example: after six rejected tries the counter is 6, so the seventh rejection resets
            // it to 0 and returns without another retry, leaving the head queued.
            if (mAttemptsToRewrite > ATTEMPT_TO_REWRITE) {
                mAttemptsToRewrite = 0;
                return;
            } else {
                ++mAttemptsToRewrite;
            }

            Timber.e("writeCharacteristic - returned false attempt " + mAttemptsToRewrite);
            mHandler.postDelayed(mRunnableRewrite, 1000);
        }
    }

    /**
     * Delayed retry of a rejected write; it runs all of writeCharacteristic's checks again, so it
     * does nothing if the queue emptied or a write started in the meantime.
     */
    private final Runnable mRunnableRewrite = new Runnable() {
        @Override
        public void run() {
            writeCharacteristic();
        }
    };

    /**
     * Returns null when there is no handle; callers check for it, as requestDeviceName does.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            Timber.e("BluetoothGatt was not initialized properly at getSupportedGattServices.");
            return null;
        }

        return mBluetoothGatt.getServices();
    }

    /**
     * Starts bonding and returns the stack's immediate answer, not the bond result. From KITKAT on
     * the public createBond() is called; older platforms reach the same method by reflection, and
     * reflection failures are thrown to the caller.
     */
    private boolean createBond(final BluetoothDevice device) throws Exception {
        Boolean ret = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            @SuppressWarnings("rawtypes") Class cl = Class.forName("android.bluetooth.BluetoothDevice");
            @SuppressWarnings("rawtypes") Class[] param = {};

            @SuppressWarnings("unchecked") Method method = cl.getMethod("createBond", param);
            Object[] args = {};
            ret = (Boolean) method.invoke(device, args);
        } else {
            ret = device.createBond();
        }

        return ret;
    }

    /**
     * Removes the bond by reflection on the same-named BluetoothDevice method on every platform
     * version; lookup or invocation failures are thrown to the caller.
     */
    @SuppressWarnings("unused")
    private boolean removeBond(final BluetoothDevice device) throws Exception {

        @SuppressWarnings("rawtypes") Class cl = Class.forName("android.bluetooth.BluetoothDevice");
        @SuppressWarnings("rawtypes") Class[] param = {};

        @SuppressWarnings("unchecked") Method method = cl.getMethod("removeBond", param);
        Object[] args = {};
        Boolean ret = (Boolean) method.invoke(device, args);

        return ret;
    }

    /**
     * Adapter power, bond and ACL events handled by mBluetoothUpdateReceiver; registered in
     * onCreate.
     */
    private static IntentFilter makeBluetoothUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        return intentFilter;
    }

    /**
     * Write timeout, posted 1000 ms after each accepted write and cancelled by
     * onCharacteristicWrite. When it runs it frees the writer and marks the write as failed, so a
     * connected link is reset on the next tick unless still connecting; the head chunk stays
     * queued.
     */
    Runnable mRunnableResetGatt = new Runnable() {

        @Override
        public void run() {
            Timber.d("on mRunnableResetGatt executed");
            mWriting = false;
            notifyMessageNotWriting();
        }
    };

    /**
     * Runs the watchdog once per MAIN_TIMER_SECONDS; started by startTimer() and stopped in
     * onDestroy.
     */
    Handler mTimerHandler = new Handler();

    Runnable mTimerRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable reposts itself on every run but calls timer() only while an address is
            // stored; after close() it keeps ticking without effect.
            if (!(mBluetoothDeviceAddress == null || mBluetoothDeviceAddress.isEmpty())) {
                timer(mBluetoothDeviceAddress);
            }

            mTimerHandler.postDelayed(this, MAIN_TIMER_SECONDS * 1000);
        }
    };

    /**
     * Reports the mode last passed to scheduleCrazyReset, or true if it was never called.
     */
    public Boolean getPersistence() {
        return mPersistence;
    }

    /**
     * Reads the device-name characteristic when the device offers it; the value comes back in
     * onCharacteristicRead, which then starts notification setup. Nothing is read when the handle,
     * the service or the characteristic is missing.
     */
    private void requestDeviceName() {

        if (mBluetoothGatt != null) {
            List<BluetoothGattService> gattServices = getSupportedGattServices();

            if (gattServices != null) {
                for (BluetoothGattService gattService : gattServices) {

                    if (gattService != null && gattService.getUuid().toString().equals(GattHelper.DEVICE_NAME_SERVICE)) {
                        BluetoothGattCharacteristic bluetoothGattCharacteristic = gattService.getCharacteristic(UUID.fromString(GattHelper.DEVICE_NAME__CHARACTERISTIC));
                        if (bluetoothGattCharacteristic != null) {
                            Timber.d("readCharacteristic at requestDeviceName");
                            readCharacteristic(bluetoothGattCharacteristic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs one tick at once, then starts the one-second repeating timer; targetAddress is used
     * only for this first tick, and later ticks use the stored address.
     */
    public void startTimer(String targetAddress) {
        timer(targetAddress);
        mTimerHandler.postDelayed(mTimerRunnable, MAIN_TIMER_SECONDS * 1000);
    }

    /**
     * Forces the read watchdog to its limit while connected, so the next tick reconnects unless
     * the link is still connecting, in which case timer() sets the counter back to 0.
     */
    public void notifyTestResponseNotReceived() {
        Timber.d("TestResponse - notifyTestResponseNotReceived");
        if (mConnected) {
            mWatchReadNotReceived = READ_NOT_RECEIVED;
        }
    }

    /**
     * Forces the write watchdog to its limit while connected; called on failed write callbacks and
     * by the write timeout, with the same effect on the next tick as a missing read.
     */
    public void notifyMessageNotWriting() {
        Timber.d("onCharacteristicWrite - notifyMessageNotWriting");
        if (mConnected) {
            mWatchWriteNotReceived = WRITE_NOT_RECEIVED;
        }
    }
}
