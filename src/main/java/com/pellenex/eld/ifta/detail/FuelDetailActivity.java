/*
 * Shows one fuel purchase and, when the intent's id matches no stored fuel, lets the driver enter
 * a new one. onCreate looks up the Fuel and sets isNewFuel, and every setup method branches on
 * that flag: it leaves the widgets editable for a new entry, or fills them in and disables them
 * for an existing one. For a new entry, the spinner positions, picked date and time, last location
 * and receipt image string wait in fields until the save button builds a NewFuel for the presenter
 * to upload. For an existing entry, the same button asks for confirmation and then calls the
 * presenter's archiveFuel; results come back through the FuelDetailView callbacks.
 */
package com.pellenex.eld.ifta.detail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.location.GeocoderHelper;
import com.pellenex.eld.location.utils.fetch.OnLocationListener;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.ImageUtil;
import com.pellenex.eld.util.Mask;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;
import com.pellenex.eld.webservice.fuel.NewFuelObjectId;
import com.pellenex.eld.webservice.fuel.NewFuelObjectMnemonic;
import com.pellenex.eld.webservice.location.LocationAddress;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.AccountUser;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.widget.DrawableClickEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Also acts as its own click listener for the date, time, image and save views, and as the
 * listener for the address field's compound drawable.
 */
public class FuelDetailActivity extends BaseActivity implements FuelDetailView,
        View.OnClickListener, DrawableClickEditText.DrawableClickListener{

    /**
     * Intent extra key whose value is passed to Fuel.getFuelById; a null result puts the screen
     * into new-entry mode.
     */
    public static final String FUEL_ID = "fuel_id";
    private static final String TAG = FuelDetailActivity.class.getSimpleName();

    /**
     * Created in onCreate with this activity as both context and view; all uploads and archives go
     * through it.
     */
    private FuelDetailPresenter mPresenter;
    GeneralPrefManager mGeneralPrefManager;
    @BindView(R.id.save)
    Button mSave;
    @BindView(R.id.spinner_province)
    Spinner mSpinnerProvince;
    @BindView(R.id.spinner_unit)
    Spinner mSpinnerUnit;
    @BindView(R.id.spinner_type)
    Spinner mSpinnerType;
    @BindView(R.id.date)
    EditText mDate;
    @BindView(R.id.time)
    EditText mTime;
    @BindView(R.id.input_gallon)
    EditText mQty;
    @BindView(R.id.input_station_name)
    EditText mStationName;
    @BindView(R.id.input_station_address)
    DrawableClickEditText mStationAddress;
    @BindView(R.id.input_date)
    TextInputLayout mInputDate;
    @BindView(R.id.input_time)
    TextInputLayout mInputTime;
    @BindView(R.id.input_qty)
    TextInputLayout mInputQty;
    @BindView(R.id.line_unit)
    View mLineUnit;
    @BindView(R.id.line_jurisdiction)
    View mLineJurisdiction;
    @BindView(R.id.line_fuel_type)
    View mLineFuelType;
    @BindView(R.id.invalid_fuel_type)
    TextView mTextInvalidFuelType;
    @BindView(R.id.invalid_unit)
    TextView mTextInvalidUnit;
    @BindView(R.id.invalid_jurisdiction)
    TextView mTextInvalidJurisdiction;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.progress)
    ProgressBar mProgress;

    /**
     * Adapters are rebuilt by each setup method and bound directly to the lists below, so the list
     * contents and the spinner positions stay aligned.
     */
    ArrayAdapter mAdapterFuelType;
    ArrayAdapter mAdapterUnit;
    ArrayAdapter mAdapterJurisdiction;

    User mUser;
    Vehicle mVehicle;
    Fuel mFuel;
    /**
     * Receipt image as produced by ImageUtils.bitmapToByteArray in showCapturedImage; stays null
     * until an image is picked and is sent as is.
     */
    String mFileFuel;

    /**
     * Set once in onCreate, before initUI, so that every setup method sees the final mode.
     */
    boolean isNewFuel = false;

    /**
     * Typed as Object because index 0 is a prompt string and the later entries are
     * LicenseIssuingState items; a selected position of 0 means nothing was chosen.
     */
    List<Object> mListJurisdiction = new ArrayList<>();
    int mSelectedJurisdictionPos = 0;

    /**
     * For this list and the unit list, position 0 is treated at save time as "no selection", so
     * the first resource entry is never sent.
     */
    List<String> mListFuelType = new ArrayList<>();
    int mSelectedFuelTypePos = 0;

    List<String> mListUnit = new ArrayList<>();
    int mSelectedUnitPos = 0;

    /**
     * Both default to the current time and are replaced by the picker callbacks; at save, the date
     * part comes from mCalendarDate and the clock part from mCalendarTime.
     */
    Calendar mCalendarDate = Calendar.getInstance();
    Calendar mCalendarTime = Calendar.getInstance();
    /**
     * Filled by onLocationLoaded and cleared by mLocationTextChangeWatcher whenever the address
     * text changes, so coordinates are only sent while the address still matches them.
     */
    Location mCurrentLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel);

        ButterKnife.bind(this);

        mPresenter = new FuelDetailPresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        mUser = User.getPrimaryUser();
        mVehicle = Vehicle.getCurrentVehicle();
        mFuel = Fuel.getFuelById(getIntent().getStringExtra(FUEL_ID));
        // Any fuel found means read-only mode for the whole screen; nothing later changes this
        // flag.
        isNewFuel = (mFuel == null); //Is Update/New?

        // initUI must run first: initData can start a location fetch whose callback writes into
        // the address field that initUI wires up.
        initUI();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so the request comes back each time the screen is shown without
        // the permission.
        if (!checkStoragePermission()) {
            requestStoragePermission();
        }
    }

    @Override
    public void initUI() {
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.fuel));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        // For an existing fuel, the spinner and date setups select and disable their widgets, and
        // setupEditTexts fills and locks the text fields.
        setupProgress();
        setupEditTextDate();
        setupEditTextTime();
        setupSpinnerFuelType();
        setupSpinnerUnit();
        setupSpinnerJurisdiction();
        setupSaveButton();
        getFileFuel();
        setupEditTexts();
        hideKeyboard();
    }


    private void setupSaveButton() {
        // New entries get a Save label; existing ones get Inactivate, and inactive records hide
        // the button because there is nothing left to archive.
        mSave.setText(isNewFuel ? R.string.save : R.string.inactivate);
        mSave.setOnClickListener(this);
        if (!isNewFuel) {
            if (!mFuel.isActive()) {
                mSave.setVisibility(View.GONE);
            }
        }
    }


    public void setupEditTexts() {

        if (isNewFuel) {
            // Only new entries get the amount mask, the address watcher and the location icon
            // listener; read-only fields need none of them.
            mQty.addTextChangedListener(Mask.amount(mQty));
            mStationAddress.addTextChangedListener(mLocationTextChangeWatcher);
            mStationAddress.setDrawableClickListener(this);
        } else {
            // Shows whichever stored quantity matches the stored unit: a unit equal to the
            // R.string.gallon text shows getQty, and any other unit shows getQtyInLiter.
            mQty.setText(String.valueOf(
                    mFuel.getVolumeUnit().equals(getString(R.string.gallon)) ?
                            mFuel.getQty() :
                            mFuel.getQtyInLiter()));
            mStationName.setText(mFuel.getFuelStationName());
            mStationAddress.setText(mFuel.getFuelStationAddress());
            // Removes the compound drawables, so the right-hand icon that re-fetches the location
            // is not shown on a read-only record.
            mStationAddress.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            // Clearing enabled, focusable and focusable-in-touch-mode together keeps the field
            // from taking focus or opening the keyboard.
            mQty.setEnabled(false);
            mQty.setFocusable(false);
            mQty.setFocusableInTouchMode(false);

            mStationName.setEnabled(false);
            mStationName.setFocusable(false);
            mStationName.setFocusableInTouchMode(false);

            mStationAddress.setEnabled(false);
            mStationAddress.setFocusable(false);
            mStationAddress.setFocusableInTouchMode(false);
        }
    }

    private void setupSpinnerJurisdiction() {

        if (mListJurisdiction == null) {
            mListJurisdiction = new ArrayList<>();
        }
        // Clearing and adding the prompt first keeps the prompt at position 0 and the states at 1
        // and up, which onSaveInactivate relies on when it casts.
        mListJurisdiction.clear();

        mListJurisdiction.add(getString(R.string.select_jurisdiction));
        mListJurisdiction.addAll(LicenseIssuingState.getList(true));

        mAdapterJurisdiction = new ArrayAdapter(this, R.layout.spinner_textview, mListJurisdiction);
        mAdapterJurisdiction.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerProvince.setAdapter(mAdapterJurisdiction);
        //Configure selected item
        if (!isNewFuel) {
            // pos counts the prompt entry too, so it equals the spinner position. With no id
            // match, the spinner stays on the prompt and is still disabled.
            int pos = 0;
            for (Object object : mListJurisdiction) {
                if (object instanceof LicenseIssuingState) {
                    LicenseIssuingState item = (LicenseIssuingState) object;
                    //Compare Jurisdiction Id
                    if (mFuel.getJurisdictionId() == item.getId()) {
                        mSpinnerProvince.setSelection(pos);
                        break;
                    }
                }
                pos++;
            }
            mSpinnerProvince.setEnabled(false);
        }

        // Only the position is kept; the item is looked up again from mListJurisdiction at save
        // time.
        mSpinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mSelectedJurisdictionPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    private void setupSpinnerFuelType() {
        if (mListFuelType == null) {
            mListFuelType = new ArrayList<>();
        }
        mListFuelType.clear();
        mListFuelType.addAll(Arrays.asList(getResources().getStringArray(R.array.fuel_type_list)));

        mAdapterFuelType = new ArrayAdapter(this, R.layout.spinner_textview, mListFuelType);
        mAdapterFuelType.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerType.setAdapter(mAdapterFuelType);
        //Configure selected item
        if (!isNewFuel) {
            int pos = 0;
            for (String object : mListFuelType) {
                //Compare Fuel Type string
                if ((mFuel.getFuelType() != null) && (object.equalsIgnoreCase(mFuel.getFuelType()))) {
                    mSpinnerType.setSelection(pos);
                    break;
                }
                pos++;
            }
            mSpinnerType.setEnabled(false);
        }

        mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mSelectedFuelTypePos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupSpinnerUnit() {
        if (mListUnit == null) {
            mListUnit = new ArrayList<>();
        }
        mListUnit.clear();
        mListUnit.addAll(Arrays.asList(getResources().getStringArray(R.array.volume_unit_list)));

        mAdapterUnit = new ArrayAdapter(this, R.layout.spinner_textview, mListUnit);
        mAdapterUnit.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerUnit.setAdapter(mAdapterUnit);
        //Configure selected item
        if (!isNewFuel) {
            int pos = 0;
            for (String object : mListUnit) {
                //Compare Unit string
                if ((mFuel.getVolumeUnit() != null ) &&(object.equalsIgnoreCase(mFuel.getVolumeUnit()))) {
                    mSpinnerUnit.setSelection(pos);
                    break;
                }
                pos++;
            }
            mSpinnerUnit.setEnabled(false);
        }

        mSpinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mSelectedUnitPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupEditTextDate() {
        String date;
        if(!isNewFuel){

            //Date time from Supplied format
            long millis = DateUtils.stringDate2Millis(mFuel.getDatetimeSupply(), "yyyy-MM-dd'T'HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            //Date in local
            date = DateUtils.millisToDateString(millis - Event.getTimezoneOffset(calendar),  "EEE',' MMMM dd");
            mDate.setText(date);
            mDate.setEnabled(false);

        }else{
            // For new entries a tap opens the date picker through onClick. Focus is turned off in
            // both modes, so the field never shows the keyboard.
            mDate.setClickable(true);
            mDate.setOnClickListener(this);
        }
        mDate.setFocusable(false);
        mDate.setFocusableInTouchMode(false);
    }

    private void setupEditTextTime() {
        String time;
        if(!isNewFuel){

            //Date time from Supplied format
            long millis = DateUtils.stringDate2Millis(mFuel.getDatetimeSupply(), "yyyy-MM-dd'T'HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            //Date in local
            time = DateUtils.millisToDateString(millis - Event.getTimezoneOffset(calendar),  "hh:mm a");
            mTime.setText(time);
            mTime.setEnabled(false);

        }else{
            mTime.setClickable(true);
            mTime.setOnClickListener(this);
        }
        mTime.setFocusable(false);
        mTime.setFocusableInTouchMode(false);
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // A LightingColorFilter multiplies each channel by the first color and then adds the
        // second; multiplying by black gives zero, so every pixel becomes the primary_dark color.
        ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, color);
        mProgress.getIndeterminateDrawable().setColorFilter(colorFilter);
    }


    /**
     * In new mode the image view opens the image picker. In read-only mode a stored path whose
     * value starts with "offline" is decoded on the device, and any other path is downloaded.
     */
    private void getFileFuel() {
        if (isNewFuel) {
            mImage.setOnClickListener(this);
        } else {
            String path = mFuel.getReceiptPath();
            if (path == null) return; // no receipt stored
            String bucket = mFuel.getReceiptPartition();

            if(path.startsWith("offline")){
                // replace strips every occurrence of "offline", not just the prefix, before the
                // rest is handed to the decoder.
                loadImageFromBase64(path.replace("offline",""));
            }else{
                loadImageFromWeb(path, bucket);
            }
        }
    }

    private void loadImageFromBase64(String path){
        Bitmap bitmap = ImageUtils.byteArrayToBitmap(path);
        // A null bitmap leaves the image view as it was, with no error shown.
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
        }
    }

    private void loadImageFromWeb(String destinationPath, String bucketName){
        final String SECRET = "YOUR_DOWNLOAD_SECRET";
        final String SERVER = "MOBILE";
        // Reads the install token from preferences, with a fallback when it is absent; the same
        // lookup is repeated before each upload and archive.
        String installToken = mGeneralPrefManager.getString("key_install_token").getOr("");

        // The receipt partition and stored path become the bucketName and destinationPath query
        // parameters.
        final String LINK = "https://ws.example/virtualFileSystem/download?bucketName=" + bucketName+ "&destinationPath=" + destinationPath ;

        Timber.w("Fuel image url: " + LINK);
        Picasso picasso = ImageUtil.buildPicassoAuthDownloader(this, SERVER, SECRET, installToken);
        // The progress bar is hidden in both callbacks, so it clears whether the download succeeds
        // or fails.
        mProgress.setVisibility(View.VISIBLE);
        picasso.load(LINK).into(mImage, new Callback() {
            @Override
            public void onSuccess() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Only new entries fetch the device location; existing records keep their stored address.
        if (isNewFuel) {
            getUserLocation();
        }
    }

    @Override
    public void onLocationLoaded(Location location) {
        super.onLocationLoaded(location);
        mCurrentLocation = location;
        // The location is stored before geocoding, so its coordinates are kept even when no
        // address comes back.
        geocodeLocation(location);
    }

    public void geocodeLocation(Location location) {
        new GeocoderHelper().fetchAddress(this, location.getLatitude(),
                location.getLongitude(), new OnLocationListener() {

                    @Override
                    public void onLocationAddressLoaded(LocationAddress address) {
                        // A null address leaves whatever the driver has typed in place.
                        if (address == null)
                            return;
                        // The watcher is detached around this programmatic setText; otherwise it
                        // would clear mCurrentLocation just as the matching address is filled in.
                        mStationAddress.removeTextChangedListener(mLocationTextChangeWatcher);
                        mStationAddress.setText(address.getFormattedAddress());
                        mStationAddress.addTextChangedListener(mLocationTextChangeWatcher);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The date, time and image ids only reach this switch in new mode, because only that mode
        // registers this listener on those views.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.date:
                Timber.w("Date");

                showDatePicker();
                break;
            case R.id.image:
                createAndShowDialogToPickImage();
                break;
            case R.id.save:
                onSaveInactivate();
                break;
            case R.id.time:
                Timber.w("Time");

                showTimePicker();
                break;
        }
    }


    @Override
    public void onDateSelected(Calendar selectedDate) {
        super.onDateSelected(selectedDate);
        // Only the date fields of this calendar are used later, since onSaveInactivate overwrites
        // its clock fields.
        mCalendarDate = selectedDate;

        String date = DateUtils.millisToDateString(selectedDate.getTimeInMillis(), "EEE',' MMMM dd");
        mDate.setText(date);

    }

    @Override
    public void onTimeSelected(Calendar selectedTime) {
        super.onTimeSelected(selectedTime);
        // Only the hour, minute, second and millisecond are taken from this calendar when saving.
        mCalendarTime = selectedTime;

        String time = DateUtils.millisToDateString(selectedTime.getTimeInMillis(), "hh:mm a");
        mTime.setText(time);
    }

    @Override
    public void showCapturedImage(Uri uri, boolean isImageFromCamera) {
        super.showCapturedImage(uri, isImageFromCamera);
        Timber.w("mFuel.photoUri " + uri);

        // Get the base64 string
        Bitmap bitmap = ImageUtils.getBitmapFromUri(this, uri, 480, 480);
        mImage.setImageBitmap(bitmap);
        mFileFuel = ImageUtils.bitmapToByteArray(bitmap);
    }

    private void onSaveInactivate() {
        // For an existing fuel the button means inactivate, so it only opens the archive
        // confirmation.
        if (!isNewFuel) {
            callDialog();
            return;
        }
        // Earlier error markers are cleared first, so only errors reported for this attempt are
        // shown.
        setValidFields();

        // Check account info
        boolean isDriver = mUser.isDriver();
        AccountUser accountUser;
        if (isDriver) {
            if (mUser.getAccountsUser().isEmpty()) {
                accountUser = null;
            } else {
                accountUser = (AccountUser) mUser.getAccountsUser().get(0);
            }
        } else {
            accountUser = null;
        }

        if ((isDriver ? (accountUser != null ? accountUser.getAccount() : null) : mUser.getAccount()) == null) { //If does not have an associated account
            toast(R.string.invalid_account);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // For example, a date of March 4 picked at 09:10 and a time of 14:30 give March 4 at 14:30
        // local time, which is then written out in UTC.
        calendar.setTimeInMillis(mCalendarDate.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, mCalendarTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, mCalendarTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, mCalendarTime.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, mCalendarTime.get(Calendar.MILLISECOND));

        String date = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss", "UTC");

        // Until both pickers have filled their fields, the texts stay empty and null is sent
        // instead of the default current time.
        String datetimeReceipt = mDate.getText().toString().isEmpty() || mTime.getText().toString().isEmpty()
                ? null : date;

        NewFuel newFuel = new NewFuel();
        newFuel.setDatetimeSupply(datetimeReceipt);
        newFuel.setVehicle(new NewFuelObjectId(mVehicle.getId()));
        newFuel.setDriver(new NewFuelObjectId(mUser.getDriverId()));
        newFuel.setFuelStationName(mStationName.getText().toString().toUpperCase());
        newFuel.setFuelStationAddress(mStationAddress.getText().toString().toUpperCase());

        String qty = mQty.getText().toString();
        // The quantity goes into the gallon or liter field by matching the selected unit text. If
        // the unit matches neither string, no quantity is set; empty text becomes null.
        if (mListUnit.get(mSelectedUnitPos).equals(getString(R.string.gallon))) {
            newFuel.setQty(!qty.isEmpty() ? Double.parseDouble(qty) : null);
        } else if (mListUnit.get(mSelectedUnitPos).equals(getString(R.string.liter))) {
            newFuel.setQtyInLiter(!qty.isEmpty() ? Double.parseDouble(qty) : null);
        }

        if (mSelectedFuelTypePos != 0) {
            newFuel.setFuelType(mListFuelType.get(mSelectedFuelTypePos));
        }

        if (mSelectedUnitPos != 0) {
            newFuel.setVolumeUnit(mListUnit.get(mSelectedUnitPos));
        }

        // Positions above 0 hold LicenseIssuingState items from getList, so the cast follows from
        // the layout set up in setupSpinnerJurisdiction.
        if (mSelectedJurisdictionPos != 0) {
            LicenseIssuingState licenseIssuingState = (LicenseIssuingState) mListJurisdiction.get(mSelectedJurisdictionPos);
            newFuel.setJurisdiction(new NewFuelObjectMnemonic(licenseIssuingState.getMnemonic()));
        }

        // Null when no fix has arrived or the address was edited since the last fix; the
        // coordinates are then left out.
        if (mCurrentLocation != null) {
            newFuel.setLatitude(mCurrentLocation.getLatitude());
            newFuel.setLongitude(mCurrentLocation.getLongitude());
        }

        newFuel.setReceiptImg(mFileFuel);
        String installToken = mGeneralPrefManager.getString("key_install_token").getOr("");


        // The outcome arrives through onUploadSuccess, onUploadError, onConnectionFailed or the
        // invalid field callbacks.
        mPresenter.uploadFuel(installToken, newFuel);
    }





    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onUploadSuccess(Fuel fuel) {
        toast(getString(R.string.fuel_saved));
        // A successful upload closes the screen, so the list can be shown again.
        goToFuelsList();
    }

    public void goToFuelsList() {
        // Shared by upload success and archive success; it requests a garbage collection and then
        // finishes the activity.
        System.gc();
        finish();
    }

    @Override
    public void onUploadError() {
        toast(getString(R.string.fuel_save_fail));
    }

    @Override
    public void onDownloadSuccess(String errorMsg) {

    }

    @Override
    public void onDownloadError() {

    }


    @Override
    public void onArchiveSuccess(Fuel archivedFuel) {
        // The button is hidden before finishing, so the archive cannot be triggered again while
        // the activity closes.
        toast(getString(R.string.fuel_deleted));
        mSave.setVisibility(View.GONE);
        goToFuelsList();
    }

    @Override
    public void onArchiveError() {
        toast(getString(R.string.fuel_delete_fail));
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void invalidForm() {

    }

    @Override
    public void invalidDateTimeSupply() {
        setFieldError(mInputDate, getString(R.string.invalid_date));
        setFieldError(mInputTime, getString(R.string.invalid_time));
    }

    @Override
    public void onAuthError() {
    }

    @Override
    public void invalidFuelType() {
        mLineFuelType.setBackgroundColor(getResources().getColor(R.color.red));
        mTextInvalidFuelType.setVisibility(View.VISIBLE);
    }

    @Override
    public void invalidQty() {
        setFieldError(mInputQty, getString(R.string.invalid_qty));
    }

    @Override
    public void invalidJurisdiction() {
        mLineJurisdiction.setBackgroundColor(getResources().getColor(R.color.red));
        mTextInvalidJurisdiction.setVisibility(View.VISIBLE);
    }

    @Override
    public void invalidUnit() {
        mLineUnit.setBackgroundColor(getResources().getColor(R.color.red));
        mTextInvalidUnit.setVisibility(View.VISIBLE);
    }

    @Override
    public void invalidImage() {
        toast(R.string.invalid_receipt);
    }

    public void setValidFields() {
        // Resets every error marker that the invalid callbacks can set: text input errors are
        // cleared and disabled, messages hidden, and underlines returned to red5_30.
        mInputDate.setError(null);
        mInputTime.setError(null);
        mInputQty.setError(null);

        mInputDate.setErrorEnabled(false);
        mInputTime.setErrorEnabled(false);
        mInputQty.setErrorEnabled(false);

        mTextInvalidFuelType.setVisibility(View.GONE);
        mTextInvalidJurisdiction.setVisibility(View.GONE);
        mTextInvalidUnit.setVisibility(View.GONE);

        mLineFuelType.setBackgroundColor(getResources().getColor(R.color.red5_30));
        mLineUnit.setBackgroundColor(getResources().getColor(R.color.red5_30));
        mLineJurisdiction.setBackgroundColor(getResources().getColor(R.color.red5_30));
    }

    public void setFieldError(TextInputLayout textInputLayout, String errorText) {
        Timber.w("Error Text: " + errorText);
        // Error display is enabled before the text is set, and the message is wrapped in a red
        // font tag that Html.fromHtml renders.
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(Html.fromHtml(String.format("<font color='red'>%s</font>", errorText)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow requests a garbage collection and finishes; every branch still falls
            // through to the superclass handler.
            case android.R.id.home:
                System.gc();
                finish();
                break;
            case R.id.delete:
                callDialog();
                break;

            case R.id.menuitem_attach:
                createAndShowDialogToPickImage();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed, which may already have started finishing the activity.
        System.gc();
    }

    public void callDialog() {
        String delete = getString(R.string.delete_fuel_confirm);
        // Needs a non-null mFuel; isOlder picks which of the two subtitle strings explains the
        // consequence.
        String message = getString(mFuel.isOlder() ? R.string.delete_fuel_subtitle_after_3_days : R.string.delete_fuel_subtitle_before_3_days);

        showDialogWithCallback(getString(R.string.delete_fuel_title), message, delete,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming archives the record with the current install token and closes
                        // the dialog; the result arrives through onArchiveSuccess or
                        // onArchiveError.
                        String installToken = mGeneralPrefManager.getString("key_install_token").getOr("");
                        mPresenter.archiveFuel(installToken, mFuel);
                        dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onClick(DrawableClickEditText.DrawableClickListener.DrawablePosition drawable) {

        // Only the right-hand drawable does anything: it fetches the location again, which in turn
        // re-geocodes the address.
        switch (drawable) {
            case RIGHT:
                getUserLocation();

                break;
        }
    }

    /**
     * Attached only in new mode. Any change to the address clears mCurrentLocation, so a
     * hand-edited address is never saved with coordinates from an earlier fix.
     */
    TextWatcher mLocationTextChangeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mCurrentLocation = null;
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
