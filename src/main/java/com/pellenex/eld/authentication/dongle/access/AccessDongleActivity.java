/*
 * Entry screen where the user picks a saved dongle from a spinner, scans a QR code, or opens
 * pairing, and is then routed to login, invite or pairing screens. The spinner reads from
 * mListDongle, which always holds a "choose device" string first, the saved EldBluetoothDevice
 * items, then a "no device" string last. Connection attempts go through ConnectDonglePresenter,
 * whose result callbacks decide the next screen. On each start the screen tells the presenter,
 * stops DongleHelper events, requests a mobile token if an install token is stored, and subscribes
 * to the sync-done signal. On each resume it makes the user accept the EULA first; only then does
 * setupData load the list and cities and check Bluetooth and location permission.
 */
package com.pellenex.eld.authentication.dongle.access;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.auth.CreateUserTokenPresenter;
import com.pellenex.eld.authentication.auth.CreateUserTokenPresenterImpl;
import com.pellenex.eld.authentication.auth.CreateUserTokenView;
import com.pellenex.eld.authentication.dongle.device.DongleActivity;
import com.pellenex.eld.authentication.invite.InviteActivity;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.dongle.ConnectDonglePresenter;
import com.pellenex.eld.bluetooth.dongle.ConnectDonglePresenterImpl;
import com.pellenex.eld.bluetooth.dongle.ConnectDongleView;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.qrcode.QRCodeActivity;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.synchronization.offline.SyncOfflineHelper;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.city.LoadCitiesTask;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.AccountUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as the view for two presenters: ConnectDonglePresenter reports connection outcomes and
 * CreateUserTokenPresenter reports token results. AccessDongleView adds nothing beyond BaseView.
 */
public class AccessDongleActivity extends BaseActivity implements AccessDongleView, ConnectDongleView, View.OnClickListener, CreateUserTokenView {

    private static final String TAG = "AccessDongleActivity";

    /**
     * Request code given to startActivityForResult for the QR scan and matched in
     * onActivityResult, so only that result is treated as a scanned name.
     */
    private static final int REQUEST_QRCODE = 911;

    // Views are bound by AccessDongleActivity_ViewBinding
    Button mButtonConnect;
    Button mButtonPair;
    ImageView mImageTop;
    ImageView mQrCode;

    Spinner mSpinnerDongle;

    ArrayAdapter mAdapterDongle;
    /**
     * Shared by reference with the spinner adapter, so changes here only show after
     * notifyDataSetChanged. It holds Object because it mixes String placeholders with devices, and
     * the position checks in connect and the selection listener depend on that order.
     */
    List<Object> mListDongle = new ArrayList<>();

    /**
     * Kept so askToAcceptEula can tell whether the dialog is already showing and avoid stacking a
     * second copy on a later onResume.
     */
    AlertDialog mAlertEula;

    ConnectDonglePresenter mPresenter;
    CreateUserTokenPresenter mTokenPresenter;

    GeneralPrefManager mGeneralPrefManager;
    EldObservables eldObservables;

    /**
     * True while LoadCitiesTask runs; hideProgress reads it so a presenter progress end does not
     * hide the loader the city load still needs.
     */
    boolean updatingCities = false;

    int mSecretCounter = 0;
    int mClicksToAccess = 9;

    Handler mSecretHandler = new Handler();
    Runnable mSecretRunnable = new Runnable() {
        @Override
        public void run() {
            mSecretCounter = 0;
        }
    };

    //region ========= LIFE CYCLE =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_dongle);
        setCanBeUsedWithoutLogin(true);
        // Must run before initUI, which uses the bound views; without it mButtonConnect,
        // mSpinnerDongle and the rest would be null.
        ButterKnife.bind(this);

        // Both presenters are built before initUI because initUI calls mPresenter.setupBluetooth.
        mPresenter = new ConnectDonglePresenterImpl(this, this);
        mTokenPresenter = new CreateUserTokenPresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        initUI();

        User user1 = User.getPrimaryUser();
        User user2 = User.getSecondaryUser();
        setResetAfterCheckAutomaticDateAndTime(false);
        setResetAfterCheckGPS(false);

        Timber.d("Primary User " + user1 + " / secondary " + user2);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onActivityStart();
        DongleHelper.getInstance().stopEvents();

        // A missing key falls back to an empty string, so a mobile token is requested only when an
        // install token exists; onCreateMobileTokenSuccess then starts sync.
        String token = mGeneralPrefManager.getString("key_install_token").getOr("");
        if (!token.isEmpty()) {
            mTokenPresenter.createMobileToken();
        }

        // Runs on every onStart, so the sync-done subscription is set up again each time the
        // screen comes back.
        subscribeObservables();
    }

    private void subscribeObservables() {
        eldObservables = EldObservables.getInstance();
        subscribe(subscribeEldDataSync());
    }

    private Disposable subscribeEldDataSync() {
        // Work is subscribed on the io scheduler, but each sync-done emission is delivered on the
        // main thread and passed on to the presenter.
        return eldObservables.eldDataSyncDoneObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    Timber.d("eldDataSyncDoneObservable...");
                    mPresenter.onEldDataSyncDone();
                });
    }

    @Override
    public void initUI() {
        super.initUI();
        setupButtons();
        setupSpinner();

        // Bluetooth setup runs after the buttons and spinner exist, so presenter callbacks that
        // touch the UI find it ready.
        mPresenter.setupBluetooth();
    }
    //endregion

    //region ========= USER INTERFACE =========
    private void deleteDevice(final int index, final EldBluetoothDevice device) {
        showDialogWithCallback(getString(R.string.title_attention), getString(R.string.message_sure_delete_device), getString(R.string.button_yes), getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = EldBluetoothDevice.delete(device);
                toast(success ? R.string.message_device_deleted_success : R.string.message_device_deleted_error);

                if (success) {
                    mListDongle.remove(index);
                    mAdapterDongle.notifyDataSetChanged();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    private void setupSpinner() {
        // The list passed to super is mListDongle itself. Rows are actually inflated from
        // spinner_custom (res) in getCustomView, not from spinner_textview.
        mAdapterDongle = new SpinnerAdapter(this, R.layout.spinner_textview, mListDongle, R.layout.spinner_custom);
        mAdapterDongle.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerDongle.setAdapter(mAdapterDongle);

        mSpinnerDongle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the "no device" entry, which skips connecting, so the
                // button reads "continue" instead. Example: with two saved devices the size is 4,
                // so position 3 shows "continue" and positions 1 and 2 show "connect device".
                mButtonConnect.setText(position == mListDongle.size() - 1 ? R.string.button_continue : R.string.connect_device);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // After 500 ms, attaches log-only click listeners to the action icons of the spinner's
        // children that exist at that moment. The delay lets the spinner lay out first; before
        // layout childCount would be 0.
        mSpinnerDongle.postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = mSpinnerDongle.getCount();
                int childCount = mSpinnerDongle.getChildCount();

                Timber.d("Count = " + count);
                Timber.d("ChildCount = " + childCount);

                for (int i = 0; i < childCount; i++) {
                    View childAt = mSpinnerDongle.getChildAt(i);
                    ImageView action = (ImageView) childAt.findViewById(R.id.spinner_action);
                    if (childAt == null) {
                        System.out.println("View not found");
                    } else {
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Timber.d("click");
                            }
                        });
                    }
                }
            }
        }, 500);
    }

    /**
     * Rebuilds the list as placeholder, saved devices, then "no device". Example: with no saved
     * devices it is [choose, no device], so the only selectable real entry is position 1, the "no
     * device" string.
     */
    public void loadData() {
        List<EldBluetoothDevice> list = EldBluetoothDevice.getListDevice();

        mListDongle.clear();

        mListDongle.add(getString(R.string.choose_device));
        mListDongle.addAll(list);
        mListDongle.add(getString(R.string.no_device));

        mAdapterDongle.notifyDataSetChanged();
    }

    public void setupButtons() {
        mButtonConnect.setOnClickListener(this);
        mButtonPair.setOnClickListener(this);
        // The top image gets a click listener only in debug builds, so R.id.image reaches onClick
        // only there.
        if (BuildConfig.IS_DEBUG_MODE) {
            mImageTop.setOnClickListener(this);
        }
        mQrCode.setOnClickListener(this);
    }
    //endregion

    //region ========= ON CLICK =========
    @Override
    public void onClick(View view) {
        // Every click first passes the automatic date/time check; if that fails, no button does
        // anything.
        if (!checkIfIsAutomaticDateAndTime()) {
            return;
        }

        hideKeyboard();

        switch (view.getId()) {
            case R.id.image:
                onSecretAccess();
                break;
            case R.id.connect:
                connect();
                break;
            case R.id.qrcode:
                onQrCode();
                break;
            case R.id.pair:
                pair(null);
                break;
        }
    }

    /**
     * Without camera permission it requests it and stops. onCameraPermissionGranted calls this
     * method again, so the scan starts once permission is given.
     */
    private void onQrCode() {
        if (!checkCameraPermission()) {
            requestCameraPermission();
            return;
        }

        Intent i = new Intent(this, QRCodeActivity.class);
        startActivityForResult(i, REQUEST_QRCODE);
    }

    @Override
    public void onCameraPermissionGranted() {
        super.onCameraPermissionGranted();
        onQrCode();
    }

    private void connect() {
        Object selectedItem = mSpinnerDongle.getSelectedItem();

        // Position 0 is the "choose device" placeholder, so it only shows a prompt.
        if (mSpinnerDongle.getSelectedItemPosition() == 0) {
            toast(R.string.choose_device);
            return;
        }

        // The only other non-device entry is the trailing "no device" string. Choosing it sets the
        // static no-dongle flag and goes to the invite check instead of connecting.
        if (!(selectedItem instanceof EldBluetoothDevice)) {
            EldBluetoothDevice.setIsNoDongle(true);
            verifyIfHasActiveInvite();
            return;
        }

        EldBluetoothDevice device = (EldBluetoothDevice) selectedItem;
        mPresenter.connectDongle(device);
    }

    /**
     * A stored install token leads straight to login; without one, the user gets a dialog that
     * leads to the invite screen.
     */
    private void verifyIfHasActiveInvite() {
        String token = mGeneralPrefManager.getString("key_install_token").getOr("");
        boolean hasToken = !token.isEmpty();

        if (hasToken) {
            openLoginActivity();
        } else {
            showDialogNeedInvitation();
        }
    }

    public void showDialogNeedInvitation() {
        showDialogWithCallback(getString(R.string.notice), getString(R.string.you_need_valid_invitation), getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteActivity();
            }
        }, null);
    }

    //endregion

    //region ========= COOL STUFF =========
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Once the EULA is accepted, setupData, and so the list reload and
        // Bluetooth check, repeats each time the screen returns to the front.
        checkEula();
    }

    private void checkEula() {
        // A missing key counts as not accepted, so the EULA dialog appears on first launch.
        boolean accepted = (Boolean) mGeneralPrefManager.getBoolean("key_accept_eula").getOr(false);

        if (accepted) {
            setupData();
            return;
        }

        askToAcceptEula();
    }

    private void askToAcceptEula() {

        if (mAlertEula != null && mAlertEula.isShowing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_webview, null, false);
        WebView webview = (WebView) view.findViewById(R.id.webview);
        webview.setClipToPadding(true);
        // The agreement text is loaded from the app's bundled assets.
        webview.loadUrl("file:///android_asset/eula/accept_eula.html");
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.pellenex_end_user_license_agreement)
                .setView(view)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((GeneralPrefManager) mGeneralPrefManager.getBoolean("key_accept_eula").put(true)).commit();
                        dialog.dismiss();
                        setupData();
                    }
                });
        dialog.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rejecting the agreement closes this screen.
                finish();
            }
        });
        // Not cancelable, so back or an outside touch cannot dismiss the dialog without a choice.
        dialog.setCancelable(false);

        mAlertEula = dialog.create();
        mAlertEula.show();
    }

    public void setupData() {
        loadData();

        // Cities are loaded only when the table is empty or the prefs mark the list as old. In
        // that case the Bluetooth check waits for the task's callback, so it runs after the cities
        // exist.
        if (City.count() > 0 && !mGeneralPrefManager.isOldListCity()) {
            verifyIfBluetoothIsEnabled();
        } else {
            updatingCities = true;
            onCustomLoadingStart();

            LoadCitiesTask task = new LoadCitiesTask(this, list -> {
                updatingCities = false;
                onCustomLoadingFinish();
                verifyIfBluetoothIsEnabled();
            });

            task.execute();
        }
    }

    /**
     * If an adapter exists but is off, asks the system to enable it and returns; location
     * permission is then checked on a later setupData pass. With no adapter at all, it goes
     * straight to the location permission check.
     */
    public void verifyIfBluetoothIsEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
                return;
            }
        }
        if (!checkLocationPermission()) {
            requestLocationPermission();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onActivityStop();
    }

    //endregion

    //region ========= OVERRIDE =========

    @Override
    public void showProgress(BaseView.ProgressType type) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        // While cities are loading the loader stays up; LoadCitiesTask's callback hides it
        // instead.
        if (!updatingCities)
            onCustomLoadingFinish();
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onCreateMobileTokenSuccess(String mobileToken) {
        // Only a mobile token success does anything here; the other three token callbacks are
        // empty on this screen.
        startSync();
    }

    @Override
    public void onCreateUserTokenSuccess(String userToken) {

    }

    @Override
    public void onCreateUserTokenError(String message) {

    }

    @Override
    public void onCreateMobileTokenError(String message) {

    }

    /**
     * Saves the current account user list as the old list, starts SyncService and asks
     * SyncOfflineHelper for a sync.
     */
    public void startSync() {
        AccountUser.saveOldListAccountUser();
        startService(new Intent(this, SyncService.class));
        SyncOfflineHelper.requestSync(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results are ignored. Of the rest, only a QR result carrying a "name" extra is
        // acted on.
        if (!(resultCode == RESULT_OK)) {
            return;
        }

        if (requestCode == REQUEST_QRCODE && data != null && data.hasExtra("name")) {
            String name = data.getStringExtra("name");
            onQrCodeReceived(name);
        }
    }

    /**
     * Looks for a saved device whose name equals the scanned name and connects to it if one is
     * found. Otherwise it opens pairing with the name filled in. device is only used when found is
     * true, so it is the matching device.
     */
    public void onQrCodeReceived(String name) {
        EldBluetoothDevice device = null;

        boolean found = false;
        for (Object obj : mListDongle) {
            if (!(obj instanceof EldBluetoothDevice)) {
                continue;
            }
            device = (EldBluetoothDevice) obj;
            if (device.getName().equals(name)) {
                found = true;
                break;
            }
        }

        if (found) {
            mPresenter.connectDongle(device);
        } else {
            pair(name);
        }
    }

    @Override
    public void emptyVin() {
        openLoginActivity();
    }

    @Override
    public void connectWithoutInvite() {
        showDialogNeedInvitation();
    }

    @Override
    public void invalidVin() {
        // The message is formatted with the resolved VIN from TruckData, and OK leads to the
        // invite screen.
        showDialogWithCallback(getString(R.string.notice), String.format(getString(R.string.message_invalid_vin), TruckData.getInstance().getResolvedVin()), getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteActivity();
            }
        }, null);
    }

    @Override
    public void invalidPin() {
        // On a service-plan error, OK reopens pairing without a prefilled name.
        showDialogWithCallback(getString(R.string.notice), (getString(R.string.message_error_service_plan)), getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pair(null);
            }
        }, null);
    }

    @Override
    public void unknownPin() {
        // For an unknown PIN, OK leads to the invite screen rather than back to pairing.
        showDialogWithCallback(getString(R.string.notice), getString(R.string.message_unknown_pin), getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInviteActivity();
            }
        }, null);
    }

    @Override
    public void deviceYetConnected() {
    }

    @Override
    public void errorPin() {
        // For a PIN error, OK reopens pairing so the user can retry.
        showDialogWithCallback(getString(R.string.title_attention), getString(R.string.message_error_pin), getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pair(null);
            }
        }, null);
    }

    @Override
    public void invalidLogin() {
    }

    @Override
    public void invalidPass() {
    }

    @Override
    public void invalidProtocol() {
        toast(R.string.invalid_protocol);
    }

    @Override
    public void bluetoothDisable() {
        toast(R.string.bluetooth_disabled);
    }

    @Override
    public void onDongleConnectSuccess(String macAdress) {
        toast(R.string.device_connected);
        openLoginActivity();
    }

    @Override
    public void deviceNotFound() {
        toast(R.string.message_device_not_found);
    }

    @Override
    public void onDongleConnectError(String message) {
        toast(message);
    }

    @Override
    public void showToast(String message) {
        toast(message);
    }

    //endregion

    //region ========= NAVIGATION =========
    private void openLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    private void openInviteActivity() {
        Intent i = new Intent(this, InviteActivity.class);
        startActivity(i);
    }

    /**
     * The QR name is sent under the same "name" key that QRCodeActivity returns; when qrcode is
     * null the pairing screen opens empty.
     */
    private void pair(String qrcode) {
        Intent i = new Intent(this, DongleActivity.class);
        if (qrcode != null) {
            i.putExtra("name", qrcode);
        }

        startActivity(i);
    }
    //endregion

    //region ========= INNER CLASSES =========

    class SpinnerAdapter extends ArrayAdapter<Object> {

        private List data;
        public int res;
        /**
         * Created from the outer activity's getSystemService when the adapter is constructed.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public SpinnerAdapter(Context ctx, int txtViewResourceId, List objects, int res) {
            super(ctx, txtViewResourceId, objects);
            data = objects;
            this.res = res;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt, true);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt, false);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent, boolean dropDown) {

            // Every call inflates a fresh row, so each row's listener captures the position it was
            // bound at.
            final View row = inflater.inflate(res, parent, false);

            Object item = data.get(position);

            TextView tvName = (TextView) row.findViewById(R.id.textview);
            final ImageView ivAction = (ImageView) row.findViewById(R.id.spinner_action);

            // String entries are the two placeholders, which cannot be deleted, so their action
            // icon is hidden.
            if (item instanceof String) {
                String name = (String) item;
                tvName.setText(name);
                ivAction.setVisibility(View.GONE);
            } else {
                final EldBluetoothDevice device = (EldBluetoothDevice) item;
                String name = device.getLabel();
                tvName.setText(name);

                // The delete action is only shown in the drop-down list
                ivAction.setVisibility(dropDown ? View.VISIBLE : View.GONE);

                // Passes the bound position and device to deleteDevice, which removes that index
                // from mListDongle only after storage deletion succeeds.
                ivAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDevice(position, device);
                    }
                });
            }

            return row;
        }

    }

    private void onSecretAccess() {
    }
    //endregion
}
