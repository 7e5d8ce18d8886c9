/*
 * Lists nearby Bluetooth LE devices whose advertised name begins with the dongle prefix, then
 * returns the chosen device's name and address to the caller as an activity result. On resume it
 * checks GPS, then Bluetooth (asking the user to turn it on), then location permission, before
 * starting a timed scan; pause stops the scan. Scan callbacks hop to the UI thread and feed
 * newDeviceFound, which filters and deduplicates devices, then appends each to both mListItems and
 * the adapter so the two lists stay in step. If the caller passed a dongle name, the first device
 * with that name is returned at once without user choice. mScanning, the swipe indicator and the
 * spacer view are kept in sync on scan start, stop and timeout.
 */
package com.pellenex.eld.authentication.dongle.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.LocationUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ScanActivity extends BaseActivity implements ScanView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private static final String TAG = "PairListActivity";
    /**
     * These keys serve twice: the incoming name extra selects a device automatically, and both
     * keys carry the result back.
     */
    public static final String EXTRA_DONGLE_NAME = "name";
    public static final String EXTRA_DONGLE_ADDRESS = "address";

    /**
     * Only devices whose reported name starts with this string are listed; startsWith compares
     * case-sensitively.
     */
    public static final String DONGLE_PREFIX = "EZ-ELD";

    /**
     * Name of a dongle to select automatically; stays null when the launching intent had no name
     * extra, which turns auto-selection off.
     */
    String mDeviceName = null;

    /**
     * Holds the BluetoothDevice objects found in the current scan and is mirrored into
     * mHomeAdapter; its emptiness also decides empty-view, spinner and swipe-indicator visibility.
     */
    List<Object> mListItems;
    ScanAdapter mHomeAdapter;

    private ScanPresenter mPresenter;
    private BluetoothLeScanner mBluetoothLeScanner;
    EmptyLayout mEmptyLayout;

    View mEmptyView;

    ProgressBar mProgress;

    View mSpaceView;

    RecyclerView mRecyclerView;

    SwipeRefreshLayout mSwipeLayout;

    /**
     * True between a scan start and its stop or timeout.
     */
    private boolean mScanning;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Scan length in milliseconds, so each scan is stopped 30 seconds after it starts.
     */
    private static final long SCAN_PERIOD = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pair);
        setCanBeUsedWithoutLogin(true);
        // Binding must come before initUI, because the setup methods dereference the bound views.
        ButterKnife.bind(this);

        mPresenter = new ScanPresenterImpl(this, this);

        mHandler = new Handler();

        if (getIntent().hasExtra(EXTRA_DONGLE_NAME)) {
            mDeviceName = getIntent().getStringExtra(EXTRA_DONGLE_NAME);
        }

        // initData must run first, since setupEmptyView reads mListItems; initUI also creates
        // mHomeAdapter, which startScan needs later in onResume.
        initData();
        initUI();
        initBluetoothAdapter();
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        setupRecyclerView();
        setupSwipeLayout();
        setupEmptyView();
        setupProgress();
    }

    @Override
    public void initData() {
        super.initData();
        mListItems = new ArrayList<>();
    }

    private void initBluetoothAdapter() {
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            toast(R.string.error_bluetooth_not_supported);
            finish();
        }
    }

    /**
     * Clears both the activity list and the adapter so devices from an earlier scan do not remain.
     * Scanning starts only once location permission is held; otherwise the permission request
     * leads to onLocationPermissionGranted, which starts it.
     */
    public void startScan() {

        mListItems.clear();
        mHomeAdapter.setupItems(mListItems, true);

        if (checkLocationPermission()) {
            scanLeDevice(true);

        } else {
            requestLocationPermission();
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results may arrive off the main thread, so each is posted to the UI
                    // thread before the list and views are touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newDeviceFound(device);
                        }
                    });
                }
            };

    /**
     * The checks run in order: duplicates, then unnamed or non-prefixed devices, then an
     * auto-select match, which ends the activity before the device is listed. Example: with
     * mDeviceName "EZ-ELD 7", a device named "EZ-ELD 3" is listed, while "EZ-ELD 7" is returned at
     * once.
     */
    public void newDeviceFound(final BluetoothDevice device) {
        Timber.d("Bluetooth device found: " + device.getName() + " / " + device.getAddress());

        // BluetoothDevice equality compares addresses, so repeated advertisements from one device
        // are dropped.
        if (mListItems.contains(device)) return;

        if (device.getName() == null || !device.getName().startsWith(DONGLE_PREFIX))
            return;

        if (mDeviceName != null && mDeviceName.equals(device.getName())) {
            deliveryResult(device.getName(), device.getAddress());
            return;
        }

        mListItems.add(device);
        mHomeAdapter.addItem(device);

        // Hides the empty view once the first device is listed.
        setupEmptyView();
    }

    private void setupProgress() {

        int accentColor = getResources().getColor(R.color.primary_dark);
        // The multiply color has zero RGB, so each pixel's RGB becomes exactly the add color; the
        // spinner therefore draws in primary_dark.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, accentColor));
    }

    public void setupEmptyView(){
        mEmptyView.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.BLUETOOTH_SCAN);
    }

    private void setupSwipeLayout() {
        // After one second the refresh indicator is switched off and then on again, and the spacer
        // is shown, so the indicator appears even before the scan updates it.
        mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setRefreshing(true);
                mSpaceView.setVisibility(View.VISIBLE);
                mSwipeLayout.invalidate();
            }
        }, 1000);
        mSwipeLayout.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is its own item-click listener, so tapping a row returns that device.
        mHomeAdapter = new ScanAdapter(this, this);
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType val) {

        switch (val) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;

            // The centered spinner shows only while nothing is listed and the swipe indicator only
            // once devices exist, so the two never show together.
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                mProgress.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(mListItems.isEmpty() ? false : true);
                mSpaceView.setVisibility(mListItems.isEmpty() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void hideProgress() {
        finishLoading();
    }

    @Override
    public void onListLoaded(List<String> list) {

    }

    @Override
    public void onConnectionFailed() {
        finishLoading();
    }

    /**
     * Resets the scan flag and every loading indicator, then recomputes the empty view; it does
     * not stop the Bluetooth scan itself.
     */
    public void finishLoading(){
        onCustomLoadingFinish();

        mScanning = false;
        mSwipeLayout.setRefreshing(false);
        mSpaceView.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);

        setupEmptyView();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onListError() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onRefresh() {
        // Unlike startScan, a pull-to-refresh keeps the current list and skips the permission
        // check, so only new devices are added.
        scanLeDevice(true);
    }

    @Override
    public void onItemClick(int position, Object item) {
        // Every row holds a BluetoothDevice added by newDeviceFound, so this cast matches what the
        // adapter holds.
        BluetoothDevice device = (BluetoothDevice) item;
        deliveryResult(device.getName(), device.getAddress());
    }

    /**
     * Both auto-selection and a tap end here: RESULT_OK with name and address extras, then the
     * screen closes.
     */
    private void deliveryResult(String name, String address) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DONGLE_NAME, name);
        intent.putExtra(EXTRA_DONGLE_ADDRESS, address);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: this.finish(); break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without GPS turned on, nothing further runs: there is no Bluetooth prompt and no scan.
        if (!LocationUtils.isEnableGPS(this)) return;

        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The scan waits; after the user turns Bluetooth on, the activity resumes again and
            // this method reaches startScan.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }

        startScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops scanning whenever the screen leaves the foreground; onResume starts a fresh scan.
        scanLeDevice(false);
    }

    /**
     * Both branches end by syncing the spacer, swipe indicator and options menu with mScanning.
     */
    private void scanLeDevice(final boolean enable) {
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout clears the flag and indicators but leaves the list as it is.
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                    mSwipeLayout.setRefreshing(mScanning);
                    mSpaceView.setVisibility(mScanning ? View.VISIBLE : View.GONE);
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            Timber.d("Start Scan: " + mLeScanCallback);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            Timber.d("Stop Scan: " + mLeScanCallback);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        mSpaceView.setVisibility(mScanning ? View.VISIBLE : View.GONE);
        mSwipeLayout.setRefreshing(mScanning);
        invalidateOptionsMenu();
    }

    @Override
    public void onLocationPermissionGranted() {
        super.onLocationPermissionGranted();
        scanLeDevice(true);
    }
}
