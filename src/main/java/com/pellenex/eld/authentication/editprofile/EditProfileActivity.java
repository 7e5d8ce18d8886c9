/*
 * Runs one screen for two jobs, signing up a user from an invitation or editing a stored profile,
 * chosen by the type extra, and splits its fields by whether the user type is "DRIVER". onCreate
 * reads the extras, initUI wires the views and spinners, and initData asks the presenter for the
 * spinner lists; the success callbacks fill lists that start with a placeholder and preselect the
 * existing user's values. Saving builds a NewUserRequest or EditUserRequest from the form and
 * hands it to the presenter, which reports field problems through the invalid* callbacks and
 * results through onInsertUserSuccess or onUpdateUserSuccess. The returned user is kept in
 * mUserInsert; for invitations a user token is then created, the user is saved with it, the typed
 * password is stored locally, and the app moves on to carrier selection or home.
 */
package com.pellenex.eld.authentication.editprofile;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.carrier.SelectCarrierActivity;
import com.pellenex.eld.authentication.changepass.ChangePassActivity;
import com.pellenex.eld.authentication.signature.SignatureActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.util.ImageUtil;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.country.CountryCode;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class EditProfileActivity extends BaseActivity implements EditProfileView, View.OnClickListener {

    private static final String TAG = "EditProfileActivity";

    /**
     * Intent extra keys; EXTRA_CYCLE_RULE and EXTRA_CARGO_TYPE also label the extras put on the
     * SelectCarrierActivity intent in goToNextScreen.
     */
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_USER_INVITE = "user_invite";
    public static final String EXTRA_USER_TYPE = "user_type";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CYCLE_RULE = "cycle_rule";
    public static final String EXTRA_CARGO_TYPE = "cargo_type";

    /**
     * Mode values carried in EXTRA_TYPE; when the extra is absent mType keeps TYPE_INVITATION.
     * REQUEST_SIGNATURE is the request code that onActivityResult checks.
     */
    public static final int TYPE_INVITATION = 911;
    public static final int TYPE_EDIT_PROFILE = 119;
    public static final int REQUEST_SIGNATURE = 191;

    int mType = TYPE_INVITATION;
    /**
     * Compared against "DRIVER" throughout: drivers get the license fields and the issuing-state
     * list, every other type gets the time zone spinner and the zone list.
     */
    String mUserType = "";

    @BindView(R.id.editLogin) EditText mEditTextLogin;
    @BindView(R.id.editFirstName) EditText mEditTextFirstName;
    @BindView(R.id.editLastName) EditText mEditTextLastName;
    @BindView(R.id.editPhoneNumber) EditText mEditTextPhone;
    @BindView(R.id.editEmail) EditText mEditTextEmail;
    @BindView(R.id.editPass) EditText mEditTextPassword;
    @BindView(R.id.editRetypePass) EditText mEditTextConfirmPassword;
    @BindView(R.id.editDriverLicense) EditText mEditTextDriverLicense;
    @BindView(R.id.editFake) EditText mEditTextFake;
    @BindView(R.id.input_email) TextInputLayout mInputEmail;
    @BindView(R.id.input_pass) TextInputLayout mInputPassword;
    @BindView(R.id.input_confirm_pass) TextInputLayout mInputConfirmPassword;
    @BindView(R.id.input_login) TextInputLayout mInputLogin;
    @BindView(R.id.input_first_name) TextInputLayout mInputFirstName;
    @BindView(R.id.input_last_name) TextInputLayout mInputLastName;
    @BindView(R.id.input_phone) TextInputLayout mInputPhone;
    @BindView(R.id.input_driver_license) TextInputLayout mInputDriverLicense;

    @BindView(R.id.input_fake) TextInputLayout mInputFake;
    @BindView(R.id.profileImage) ImageView mProfileImage;
    @BindView(R.id.changePass) Button mButtonChangePass;
    @BindView(R.id.button_signature) Button mButtonSignature;

    @BindView(R.id.image_signature) ImageView mImageSignature;
    @BindView(R.id.text_signature_error) TextView mTextInvalidSignature;

    @BindView(R.id.ok) Button mButtonConfirm;

    @BindView(R.id.layout_driver) LinearLayout mLayoutDriver;
    @BindView(R.id.layout_spinner_car_time_zone) RelativeLayout mLayoutTimeZone;

    @BindView(R.id.spinner_timezone) Spinner mSpinnerTimeZone;
    @BindView(R.id.spinner_state) Spinner mSpinnerState;
    @BindView(R.id.spinner_country_code) Spinner mSpinnerCountryCode;

    @BindView(R.id.line_state) View mLineState;
    @BindView(R.id.line_timezone) View mLineTimeZone;
    @BindView(R.id.line_country_code) View mLineCountryCode;

    /**
     * mUser is the existing account being edited, or null when a new user is being created;
     * mUserInsert is the user the server returns after insert or update, and is the object later
     * given the token and password and saved locally.
     */
    User mUser;
    User mUserInsert;

    EditUserRequest mEditUserRequest;
    NewUserRequest mNewUserRequest;

    ArrayAdapter mAdapterAvailableTimeZone;
    ArrayAdapter<String> mAdapterAvailableCycleRule;
    ArrayAdapter<String> mAdapterAvailableDriveType;

    ArrayAdapter mAdapterCountryCode;
    ArrayAdapter mAdapterIssuingState;

    /**
     * Typed as Object because index 0 of each list holds a placeholder String and the rest hold
     * model objects; the adapters wrap these exact list instances, so callbacks refill them in
     * place instead of replacing them.
     */
    List<Object> mListAvailableTimeZone = new ArrayList<>();
    List<Object> mListAvailableCycleRule = new ArrayList<>();
    List<Object> mListAvailableDriveType = new ArrayList<>();
    List<Object> mListCountryCode = new ArrayList<>();
    List<Object> mListIssuingState = new ArrayList<>();

    /**
     * For the three spinner-backed fields, null means the placeholder at position 0 is selected.
     */
    AvailableZone mSelectedAvailableZone = null;
    String mSelectedAvailableCycleRule = null;
    String mSelectedAvailableCargoType = null;
    CountryCode mSelectedCountryCode = null;
    LicenseIssuingState mSelectedLicenseIssuingState = null;

    /**
     * Encoded images sent with the next save; both stay empty strings until a photo is captured or
     * the signature file finishes loading.
     */
    String mSignatureByteArray = "";
    String mPhotoByteArray = "";
    String mUserInvite = "";
    /**
     * mIsEdit is fixed in onCreate as mUser != null; mSignatureLoadedFromFile, once set by
     * loadFileSignature, stops setupSignature from replacing the local signature with the server
     * copy.
     */
    boolean mIsEdit = false;
    boolean mPassChanged = false;
    boolean mSignatureLoadedFromFile = false;
    private EditProfilePresenter mPresenter;

    GeneralPrefManager mGeneralPrefManager;
    /**
     * Holds the edited user's existing token between saveProfileEdition and onUpdateUserSuccess,
     * or the newly created token in onCreateUserTokenSuccess.
     */
    String mUserToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setCanBeUsedWithoutLogin(true);

        ButterKnife.bind(this);

        // The presenter must exist before createTokenMobile and initData below, since both call
        // into it.
        mPresenter = new EditProfilePresenterImpl(this, this);

        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());

        if(getIntent().hasExtra(EXTRA_TYPE)){
            mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_INVITATION);
        }

        if(getIntent().hasExtra(EXTRA_USER_TYPE)){
            mUserType = getIntent().getStringExtra(EXTRA_USER_TYPE);
        }

        // A user passed in the intent takes precedence; only in edit mode without one is the
        // primary user loaded, and then its person type overrides any EXTRA_USER_TYPE value.
        if(getIntent().hasExtra(EXTRA_USER)){
            mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);
        }
        else if(mType == TYPE_EDIT_PROFILE){
            mUser = User.getPrimaryUser();
            if(mUser!=null) mUserType = mUser.getPerson().getType().getMnemonic();
        }

        if(getIntent().hasExtra(EXTRA_USER_INVITE)){
            mUserInvite = getIntent().getStringExtra(EXTRA_USER_INVITE);
        }

        mIsEdit = (mUser!=null);

        // Invitations request a mobile token first; onCreateMobileTokenSuccess later reloads the
        // photo and signature.
        if(mType == TYPE_INVITATION) {
            createTokenMobile();
        }
        // initUI must run before initData: the list callbacks triggered by initData call
        // notifyDataSetChanged on adapters created in initUI.
        initUI();
        initData();

    }


    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart: verifying permissions");
        // Checked on every start, so the request is made again whenever the permission is not
        // granted.
        if(!checkStoragePermission()){
            Timber.d("onStart: requesting permissions");
            requestStoragePermission();
        }
    }
    @Override
    public void initUI() {
        super.initUI();
        setupToolBar();
        setupButtons();
        setupLabels();
        // For drivers the zone spinner and its adapter are never set up, which matches initData
        // not requesting zones for them.
        if(!mUserType.equals("DRIVER")){
            setupSpinnerTimeZone();
        }
        setupSpinnerCountryCode();
        setupSpinnerIssuingState();
        setupSignature(false);
        setupProfilePhoto();
    }

    private void setupProfilePhoto(){
        // The install token from preferences authenticates the image request; an empty token is
        // still passed on here, whereas setupSignature skips loading without one.
        String token = mGeneralPrefManager.getString("key_install_token").getOr("");

        // Only an existing user with a valid photo gets a remote image; otherwise the layout's
        // image stays until showCapturedImage replaces it.
        if(mUser != null && mUser.getPerson().isValidProfilePhoto()){
            ImageUtils.loadAuthImage(this,token,"https://api.fleetlog.example/"+mUser.getPerson().getImageFileUrl(), mProfileImage, R.drawable.ic_profile_image);
        }
    }


    @Override
    public void initData() {
        super.initData();

        // Country codes are listed for every user type; the second request depends on the type,
        // and each reply arrives in the matching on...Success callback.
        mPresenter.listCountryCode();

        if(mUserType.equals("DRIVER")){
            mPresenter.listLicenseIssuingState();
        }
        else{
            mPresenter.listAvailableZone();
        }
    }

    private void setupSpinnerTimeZone() {
        // All three setupSpinner* methods follow one pattern: the adapter wraps the shared list,
        // and the listener maps position 0 (the placeholder) to null and any other position to the
        // model object at that index.
        if(mListAvailableTimeZone == null) mListAvailableTimeZone = new ArrayList<>();
        mAdapterAvailableTimeZone = new ArrayAdapter<>(this,
                R.layout.spinner_textview, mListAvailableTimeZone);
        mAdapterAvailableTimeZone.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerTimeZone.setAdapter(mAdapterAvailableTimeZone);
        mSpinnerTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder String, so casting it would fail; e.g. picking
                // position 2 stores the second zone of the sorted list.
                if (position != 0) {
                    mSelectedAvailableZone = ((AvailableZone)mListAvailableTimeZone.get(position));
                } else {
                    mSelectedAvailableZone = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void setupSpinnerCountryCode() {
        if(mListCountryCode == null) mListCountryCode = new ArrayList<>();
        mAdapterCountryCode = new ArrayAdapter<>(this,
                R.layout.spinner_textview, mListCountryCode);
        mAdapterCountryCode.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerCountryCode.setAdapter(mAdapterCountryCode);
        mSpinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder rule: position 3 maps to the third country code in the order
                // the server returned, since this list is not sorted.
                if (position != 0) {
                    mSelectedCountryCode = ((CountryCode)mListCountryCode.get(position));
                } else {
                    mSelectedCountryCode = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void setupSpinnerIssuingState() {
        if(mListIssuingState == null) mListIssuingState = new ArrayList<>();
        mAdapterIssuingState = new ArrayAdapter<>(this,
                R.layout.spinner_textview, mListIssuingState);
        mAdapterIssuingState.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerState.setAdapter(mAdapterIssuingState);
        mSpinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position n maps to the n-th entry of the sorted issuing-state list.
                if (position != 0) {
                    mSelectedLicenseIssuingState = ((LicenseIssuingState)mListIssuingState.get(position));
                } else {
                    mSelectedLicenseIssuingState = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    
    private void setupLabels(){

        // Visibility is set before the null check so a new user still gets the right layout; the
        // password fields show only when signing up from an invitation.
        mLayoutDriver.setVisibility(mUserType.equals("DRIVER")?View.VISIBLE:View.GONE);
        mLayoutTimeZone.setVisibility(!mUserType.equals("DRIVER")?View.VISIBLE:View.GONE);
        mEditTextPassword.setVisibility(mType == TYPE_INVITATION?View.VISIBLE:View.GONE);
        mEditTextConfirmPassword.setVisibility(mType == TYPE_INVITATION?View.VISIBLE:View.GONE);

        // Without an existing user the fields stay empty for a new entry.
        if(mUser == null) return;

        // The login can be changed only in invitation mode; in edit mode it is shown but not
        // editable.
        mEditTextLogin.setEnabled(mType == TYPE_INVITATION);
        mEditTextLogin.setFocusable(mType == TYPE_INVITATION);

        mEditTextLogin.setText(mUser.getLogin());
        mEditTextFirstName.setText(mUser.getPerson().getFirstName());
        mEditTextLastName.setText(mUser.getPerson().getLastName());
        mEditTextPhone.setText(mUser.getPerson().getPhoneNumber());
        mEditTextEmail.setText(mUser.getPerson().getEmail());

        if(mUserType.equals("DRIVER")){
            mEditTextDriverLicense.setText(mUser.getPerson().getDriver().getLicenseNumber());
        }

    }

    public void setupToolBar() {
        // The back arrow set here is handled in onOptionsItemSelected, and the title switches
        // between sign-up and profile by mode.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(mType == TYPE_INVITATION?R.string.signup_user:R.string.my_profile));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
    }

    private void setupButtons(){

        // The activity itself handles these clicks in onClick; the change-password button is
        // hidden during invitation sign-up, where the password is typed in the form instead.
        mProfileImage.setOnClickListener(this);
        mButtonChangePass.setOnClickListener(this);
        mButtonSignature.setOnClickListener(this);
        mImageSignature.setOnClickListener(this);
        mButtonConfirm.setOnClickListener(this);
        mButtonChangePass.setVisibility(mType == TYPE_INVITATION ?View.GONE:View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the chosen action runs.
        hideKeyboard();
        switch (v.getId()){

            case R.id.profileImage:
                createAndShowDialogToPickImage();
                break;

            case R.id.button_signature:
                openSignature();
                break;


            case R.id.image_signature:
                openSignature();
                break;

            case R.id.signature:
                openSignature();
                break;

            case R.id.changePass:
                changePass();
                break;

            case R.id.ok:
                saveProfile();
                break;


        }
    }

    public void openSignature(){

        Timber.d("Open Signature");

        Intent intent = new Intent(this, SignatureActivity.class);
        // Only when editing an existing profile outside invitation mode does SignatureActivity get
        // the update flags and the user; otherwise it opens plain. Its result returns through
        // onActivityResult under REQUEST_SIGNATURE.
        if(mIsEdit && mType != TYPE_INVITATION) {
            intent.putExtra("extra_update_signature", true);
            intent.putExtra("extra_update_signature_user", mUser);
        }

        startActivityForResult(intent, REQUEST_SIGNATURE);

    }

    public void saveProfile(){

        // mUser decides the path: null means a new account, otherwise an edit of the existing one,
        // also in invitation mode.
        if(mUser == null){
            saveNewProfile();
        }
        else{
            saveProfileEdition();
        }
    }


    private void saveNewProfile(){


        // Previous error marks are cleared first so only problems found by this attempt are shown.
        setValidFields();

        // The request is built once and reused, so repeated taps overwrite the same object with
        // the current form values.
        if(mNewUserRequest == null) mNewUserRequest = new NewUserRequest(mUserType);

        mNewUserRequest.setImage(mPhotoByteArray);

        mNewUserRequest.setSignature(mSignatureByteArray);

        // The password goes into the request, while the confirmation is passed separately to the
        // presenter call below.
        mNewUserRequest.getUser().setPassword(mEditTextPassword.getText().toString());
        mNewUserRequest.getUser().setLogin(mEditTextLogin.getText().toString());

        if(mUserType.equals("DRIVER")){
            mNewUserRequest.getUser().getPerson().getDriver().setLicenseIssuingState(mSelectedLicenseIssuingState);
            mNewUserRequest.getUser().getPerson().getDriver().setLicenseNumber(mEditTextDriverLicense.getText().toString());
        }
        else{
            mNewUserRequest.getUser().getPerson().setAvailableZone(mSelectedAvailableZone);
        }


        if(mSelectedCountryCode != null) {
            mNewUserRequest.getUser().getPerson().setCountryCode(mSelectedCountryCode.getId());
        } else {
            // default country code when none is selected
            mNewUserRequest.getUser().getPerson().setCountryCode(225L);
        }

        mNewUserRequest.getUser().getPerson().setEmail(mEditTextEmail.getText().toString());
        mNewUserRequest.getUser().getPerson().setFirstName(mEditTextFirstName.getText().toString());
        mNewUserRequest.getUser().getPerson().setLastName(mEditTextLastName.getText().toString());
        mNewUserRequest.getUser().getPerson().setPhoneNumber(mEditTextPhone.getText().toString());
        mNewUserRequest.getUser().getPerson().setAvailableCycleRule(mSelectedAvailableCycleRule);
        mNewUserRequest.getUser().getPerson().setAvailableDriveType(mSelectedAvailableCargoType);


        String token = mGeneralPrefManager.getString("key_install_token").getOr("");
        // Without an install token nothing is sent and a dialog explains why; otherwise the
        // presenter validates and submits, answering through the invalid* callbacks or
        // onInsertUserSuccess/onInsertUserError.
        if (token == null || token.isEmpty()){
            showDialog(getString(R.string.title_attention), getString(R.string.invalid_installation_token));
        }
        else {
            mPresenter.insertUserFromMobile(token, mUserInvite, mNewUserRequest, mEditTextConfirmPassword.getText().toString());
        }
    }

    private void saveProfileEdition(){

        setValidFields();

        if (mEditUserRequest == null) mEditUserRequest = new EditUserRequest(mUserType);

        mEditUserRequest.setImage(mPhotoByteArray);

        mEditUserRequest.setSignature(mSignatureByteArray);

        mEditUserRequest.getUser().setPassword(mEditTextPassword.getText().toString());
        mEditUserRequest.getUser().setLogin(mEditTextLogin.getText().toString());


        // Ids are copied from the existing user so the request refers to the existing user, person
        // and, for drivers, driver records.
        mEditUserRequest.getUser().setId(mUser.getId());

        mEditUserRequest.getUser().getPerson().setId(mUser.getPerson().getId());

        if(mUserType.equals("DRIVER")){
            mEditUserRequest.getUser().getPerson().getDriver().setId(mUser.getPerson().getDriver().getId());
            mEditUserRequest.getUser().getPerson().getDriver().setLicenseIssuingState(mSelectedLicenseIssuingState);
            mEditUserRequest.getUser().getPerson().getDriver().setLicenseNumber(mEditTextDriverLicense.getText().toString());
        }
        else{
            mEditUserRequest.getUser().getPerson().setAvailableZone(mSelectedAvailableZone);
        }


        if(mSelectedCountryCode != null) {
            mEditUserRequest.getUser().getPerson().setCountryCode(mSelectedCountryCode.getId());
        } else {
            // default country code when none is selected
            mEditUserRequest.getUser().getPerson().setCountryCode(225L);
        }

        mEditUserRequest.getUser().getPerson().setEmail(mEditTextEmail.getText().toString());
        mEditUserRequest.getUser().getPerson().setFirstName(mEditTextFirstName.getText().toString());
        mEditUserRequest.getUser().getPerson().setLastName(mEditTextLastName.getText().toString());
        mEditUserRequest.getUser().getPerson().setPhoneNumber(mEditTextPhone.getText().toString());
        mEditUserRequest.getUser().getPerson().setAvailableCycleRule(mSelectedAvailableCycleRule);
        mEditUserRequest.getUser().getPerson().setAvailableDriveType(mSelectedAvailableCargoType);

        // create is true only in invitation mode; for edits the current token is remembered here
        // so onUpdateUserSuccess can put it back on the returned user.
        boolean create;
        if(mType == TYPE_INVITATION){
            create = true;
        }
        else {
            mUserToken = mUser.getUserToken();
            create = false;
        }

        String token = mGeneralPrefManager.getString("key_install_token").getOr("");
        mPresenter.updateUserFromMobile(mUserInvite, token, mEditUserRequest,  mEditTextConfirmPassword.getText().toString(), create);


    }


    public void setValidFields(){
        // Resets every error indicator before a save: hides the signature error, clears and
        // disables each layout's error, and restores the underline tints.
        mTextInvalidSignature.setVisibility(View.GONE);

        mInputEmail.setError(null);
        mInputPassword.setError(null);
        mInputConfirmPassword.setError(null);
        mInputLogin.setError(null);
        mInputFirstName.setError(null);
        mInputLastName.setError(null);
        mInputDriverLicense.setError(null);
        mInputPhone.setError(null);

        mInputEmail.setErrorEnabled(false);
        mInputPassword.setErrorEnabled(false);
        mInputConfirmPassword.setErrorEnabled(false);
        mInputLogin.setErrorEnabled(false);
        mInputFirstName.setErrorEnabled(false);
        mInputLastName.setErrorEnabled(false);
        mInputDriverLicense.setErrorEnabled(false);
        mInputPhone.setErrorEnabled(false);

        // Each tint is taken from mEditTextFake's current text color, so all eight layouts match
        // that field.
        ViewCompat.setBackgroundTintList(mInputEmail, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputPassword, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputConfirmPassword, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputLogin, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputFirstName, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputLastName, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputDriverLicense, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));
        ViewCompat.setBackgroundTintList(mInputPhone, ColorStateList.valueOf(mEditTextFake.getCurrentTextColor()));

        // Spinner underlines go back to R.color.red5_30; invalidIssuingState, invalidAvailableZone
        // and invalidCountryCode switch them to R.color.red.
        mLineState.setBackgroundColor(getResources().getColor(R.color.red5_30));
        mLineTimeZone.setBackgroundColor(getResources().getColor(R.color.red5_30));
        mLineCountryCode.setBackgroundColor(getResources().getColor(R.color.red5_30));

    }

    private void changePass(){
        Intent intent = new Intent(this, ChangePassActivity.class);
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

    public void goToNextScreen(){

        // Stored sync date versions are cleared for the active account ids before SyncService
        // starts. This activity is not finished, so it stays on the back stack.
        GeneralPrefManager.clearSyncDateVersions(this, Account.getListIdActive());
        Intent syncIntent = new Intent(this, SyncService.class);
        startService(syncIntent);

        Intent intent;
        // Drivers continue to carrier selection with the cycle rule and cargo type as extras,
        // which may be null; other types go straight to HomeActivity.
        if (mUserType.equals("DRIVER")) {
            intent = new Intent(this, SelectCarrierActivity.class);
            intent.putExtra(EXTRA_CYCLE_RULE, mSelectedAvailableCycleRule);
            intent.putExtra(EXTRA_CARGO_TYPE, mSelectedAvailableCargoType);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        startActivity(intent);
    }

    private void showDialogToSavePass(){
        // Outside invitation mode it moves on without dismissing a dialog or saving the password.
        if(mType != TYPE_INVITATION) {
            goToNextScreen();
            return;
        }

        dismissDialog();

        savePassword();
        goToNextScreen();
    }

    final void savePassword() {
        // Stores the typed password on mUserInsert with the change flag set; mUserInsert must
        // already hold the server's user, which onInsertUserSuccess or onUpdateUserSuccess assign.
        String newPass = mEditTextPassword.getText().toString();
        boolean passChange = true;
        mUserInsert.saveLocalPassword(this, newPass, passChange);
    }

    @Override
    public void onInsertUserSuccess(User user) {
    	// Keeps the created user, then requests its user token with the typed login and passwords;
    	// onCreateUserTokenSuccess continues the flow.
    	mUserInsert = user;
        createUserToken();
    }

    @Override
    public void onInsertUserError(String text) {
        // An empty server message falls back to the generic error string; onUpdateUserError does
        // the same with its own string.
        toast((text.isEmpty()) ? getString(R.string.message_error_login_usr) : text);
    }

    @Override
    public void onUpdateUserSuccess(User user1) {

    	// Assigned before branching so that, in the invitation path, onCreateUserTokenSuccess and
    	// savePassword act on the server's copy.
    	mUserInsert = user1;

        // Invitations still need a user token. In edit mode the returned user gets the old token,
        // the phone's local password and the selected cycle rule (when one is set) on its home
        // terminal, and is saved before the violations are evaluated again.
        if(mType == TYPE_INVITATION) {
            createUserToken();
        }
        else{
        	mUserInsert.setUserToken(mUserToken);
        	mUserInsert.setLocalPassword(mUser.getLocalPassword());
        	if(mSelectedAvailableCycleRule != null) {
        		mUserInsert.getHomeTerminal().setCycleRule(mSelectedAvailableCycleRule);
        	}
        	mUserInsert.save(true);
            toast(R.string.message_success_update_usr);
            ViolationHelper.logAction("ViolationProcessor: calling processEventsEvaluation() from User UpdateUserSuccess");
            ViolationHelper.getInstance().processEventsEvaluation();
         }


    }

    @Override
    public void onUpdateUserError(String text) {
        toast((text.isEmpty()) ? getString(R.string.message_error_save_usr) : text);
    }

    private void createTokenMobile(){
        mPresenter.createMobileToken();
    }

    private void createUserToken(){
        // The credentials are read from the form again at this point, so the values present when
        // the server replies are used.
        String login = mEditTextLogin.getText().toString();
        String password = mEditTextPassword.getText().toString();
        String confirmPass = mEditTextConfirmPassword.getText().toString();
        mPresenter.createUserToken(login, password, confirmPass);
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onCreateMobileTokenSuccess(String token) {
        Timber.d("onCreateMobileTokenSuccess");

        // Both read the install token from preferences on each call, so they are repeated once
        // token creation succeeds instead of relying on the attempt made in initUI.
        setupProfilePhoto();
        setupSignature(false);
    }

    @Override
    public void onCreateMobileTokenError(String token) {
        Timber.d("onCreateMobileTokenError");
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if(resultCode != RESULT_OK){
            return;
        }

        if (requestCode == REQUEST_SIGNATURE) {
            // Invitations read the locally saved signature file; edits reload the server copy
            // through setupSignature(false).
            setupSignature(mType == TYPE_INVITATION);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCapturedImage(Uri fileUri, boolean rear) {
        super.showCapturedImage(fileUri, rear);

        // The captured image is decoded with 480 by 480 passed as the target size, shown, and kept
        // encoded in mPhotoByteArray for the next save.
        Bitmap bitmap = ImageUtils.getBitmapFromUri(this,
                fileUri, 480, 480);

        mProfileImage.setImageBitmap(bitmap);
        mPhotoByteArray = ImageUtils.bitmapToByteArray(bitmap);

    }

    @Override
    public void onListAvailableZoneSuccess(List<AvailableZone> listAvailableZone) {

        // Sorted in place before copying so the spinner order and the index search in
        // setAvailableZoneSelection see the same sequence.
        Collections.sort(listAvailableZone);

        // Refilled in place because the adapter wraps this list; the placeholder at index 0 shifts
        // every zone by one.
        mListAvailableTimeZone.clear();
        mListAvailableTimeZone.add(getString(R.string.time_zone));
        mListAvailableTimeZone.addAll(listAvailableZone);
        mAdapterAvailableTimeZone.notifyDataSetChanged();
        setAvailableZoneSelection(listAvailableZone);
    }

    @Override
    public void onListAvailableZoneError(String msg) {

    }
    private void setAvailableZoneSelection(List<AvailableZone> listAvailableZone) {

        // Only an existing user has a zone to preselect.
        if(mUser == null) return;

        // Starts at 1 to skip the placeholder. Example: sorted zone ids 4, 7, 9 and the user's
        // zone 7 give y = 2 after one non-match, which is spinner index 2 (placeholder, 4, 7).
        int y = 1;
        for(AvailableZone availableZone : listAvailableZone){
            if(availableZone.getId() == mUser.getPerson().getAvailableZone().getId()){
                break;
            }
            y+=1;
        }
        mSpinnerTimeZone.setSelection(y);
    }

    @Override
    public void onListCountryCodeSuccess(List<CountryCode> listCountryCode) {

        // Country codes keep the server's order; index 0 is the placeholder.
        mListCountryCode.clear();
        mListCountryCode.add(getString(R.string.country_code));
        mListCountryCode.addAll(listCountryCode);
        mAdapterCountryCode.notifyDataSetChanged();
        setCountryCodeSelection(listCountryCode);

    }

    @Override
    public void onListCountryCodeError(String msg) {

    }
    private void setCountryCodeSelection(List<CountryCode> listCountryCode) {

        if(mUser == null) return;

        // Example: codes with ids 10, 20, 30 and the user's code 30 end the loop with y = 3, the
        // third code after the placeholder.
        int y = 1;
        for(CountryCode country : listCountryCode){
            if(country.getId() == mUser.getPerson().getCountryCode()){
                break;
            }
            y+=1;
        }
        mSpinnerCountryCode.setSelection(y);
    }

    @Override
    public void onListLicenseIssuingStateSuccess(List<LicenseIssuingState> licenseIssuingStateList) {

        Timber.d("onListLicenseIssuingStateSuccess() \n"+ new Gson().toJson(licenseIssuingStateList));

        // Sorted in place before copying, so setIssuingStateSelection searches the same order the
        // spinner shows.
        Collections.sort(licenseIssuingStateList);

        mListIssuingState.clear();
        mListIssuingState.add(getString(R.string.state));
        mListIssuingState.addAll(licenseIssuingStateList);
        mAdapterIssuingState.notifyDataSetChanged();
        setIssuingStateSelection(licenseIssuingStateList);

    }

    @Override
    public void onListLicenseIssuingStateError(String msg) {
    }

    private void setIssuingStateSelection(List<LicenseIssuingState> licenseIssuingStateList) {
        if(mUser == null) return;
        // Starts at 1 for the placeholder; the match target is the issuing state on the user's
        // driver, and each candidate is logged as JSON.
        int y = 1;

        Timber.d("setIssuingStateSelection() "+new Gson().toJson(mUser.getPerson().getDriver().getLicenseIssuingState()));

        for(LicenseIssuingState licenseIssuingState : licenseIssuingStateList){
            Timber.d("setIssuingStateSelection() for "+new Gson().toJson(licenseIssuingState));
            if(licenseIssuingState.getId() == mUser.getPerson().getDriver().getLicenseIssuingState().getId()){
                break;
            }

            y+=1;
        }

        mSpinnerState.setSelection(y);
    }

    public void setupSignature(boolean getFromFile){

        // With getFromFile the local signature file is used and the server copy is not consulted.
        if(getFromFile){
            loadFileSignature();
            return;
        }

        String token = mGeneralPrefManager.getString("key_install_token").getOr("");

        Timber.d("setupSignature()");

        User user = mUser;
        // The server signature loads only for an existing user with a valid signature, when no
        // local file has been loaded and an install token exists; otherwise the view is left as it
        // is.
        if(user != null && user.getPerson().isValidSignature() && !mSignatureLoadedFromFile && !token.isEmpty()) {


            ImageUtils.loadAuthImage(this,token,"https://api.fleetlog.example/"+user.getPerson().getSignatureFileUrl(), mImageSignature, R.drawable.float_point);
            mImageSignature.setVisibility(View.VISIBLE);
            mTextInvalidSignature.setVisibility(View.GONE);
            mButtonSignature.setText(R.string.change_signature);
        }

    }

    public void loadFileSignature(){
        // Set first, even if the file turns out to be missing, so later setupSignature(false)
        // calls leave this view alone.
        mSignatureLoadedFromFile = true;
        String signatureFile = GeneralPrefManager.getDefault(this).getString("key_signature_file").getOr("");

        File file = new File(signatureFile);
        // An empty preference value or a missing file falls to the else branch.
        if (!signatureFile.isEmpty() && file.exists()) {
            Picasso picasso = ImageUtil.buildPicasso(this);
            picasso.load(file)
                    .into(mImageSignature, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("Get bitmap from signature success");
                    // Runs after Picasso has put the image into the view, so the bitmap is read
                    // back from that view; until then mSignatureByteArray keeps its previous
                    // value.
                    Bitmap bmp = ((BitmapDrawable) mImageSignature.getDrawable()).getBitmap();
                    mSignatureByteArray = ImageUtils.bitmapToByteArray(bmp);
                }

                @Override
                public void onError() {

                    Timber.d("Get bitmap from signature error");
                }
            });
            mImageSignature.setVisibility(View.VISIBLE);
            mTextInvalidSignature.setVisibility(View.GONE);
            mButtonSignature.setText(R.string.change_signature);
        } else {
            // mSignatureByteArray is left untouched when no file is found.
            mImageSignature.setVisibility(View.GONE);
            mButtonSignature.setText(R.string.add_signature);
        }
    }

    @Override
    public void onCreateUserTokenSuccess(String token) {

        // The token is stored on the returned user and saved before any toast or navigation.
        mUserToken = token;
        mUserInsert.setUserToken(mUserToken);
        mUserInsert.save(true);

        // Edits only toast here; invitations pick a message by whether an existing user was passed
        // in, then save the password and move on.
        if(mType != TYPE_INVITATION) {
            toast(R.string.message_success_update_usr);
            return;
        }

        if(mUser == null) {
            toast(R.string.message_success_login_usr);
        }
        else{
            toast(R.string.message_success_update_usr);
        }

        showDialogToSavePass();

    }

    @Override
    public void onCreateUserTokenError(String error) {
        // Any token error shows one fixed message; the error text is not displayed.
        toast(R.string.failed_to_validate_user);
    }

    @Override
    public void invalidEmail() {
        // Each invalid* field callback enables the error on its TextInputLayout and sets the
        // message wrapped in a red font tag rendered by Html.fromHtml; setValidFields clears them
        // before the next save.
        mInputEmail.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_email));
        mInputEmail.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidLoginName() {
        mInputLogin.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_login));
        mInputLogin.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidLoginLength() {
        mInputLogin.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_login_length));
        mInputLogin.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidLoginFirst4Chars() {
        mInputLogin.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_login_first_chars));
        mInputLogin.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidPass() {
        // Both password fields are flagged with the same message.
        mInputPassword.setErrorEnabled(true);
        mInputConfirmPassword.setErrorEnabled(true);

        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_pass));
        mInputPassword.setError(Html.fromHtml(str));
        mInputConfirmPassword.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidPassLength() {
        mInputPassword.setErrorEnabled(true);
        mInputConfirmPassword.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_pass_length));
        mInputPassword.setError(Html.fromHtml(str));
        mInputConfirmPassword.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidForm() {
        toast(R.string.message_invalid_fields);
    }

    @Override
    public void invalidLogin() {
        mInputLogin.setError(getString(R.string.invalid_login));

        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_login));
        mInputLogin.setError(Html.fromHtml(str));
        mInputLogin.setErrorEnabled(true);
    }

    @Override
    public void invalidFirstName() {
        mInputFirstName.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_name));
        mInputFirstName.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidFirstNameLength() {
        mInputFirstName.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_name_length));
        mInputFirstName.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidLastName() {
        mInputLastName.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_name));
        mInputLastName.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidLastNameLength() {
        mInputLastName.setErrorEnabled(true);
        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_name_length));
        mInputLastName.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidDriveLicense() {
        mInputDriverLicense.setErrorEnabled(true);

        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_driver_license));
        mInputDriverLicense.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidPhone() {
        mInputPhone.setErrorEnabled(true);

        String str = String.format("<font color='red'>%s</font>",getString(R.string.invalid_phone));
        mInputPhone.setError(Html.fromHtml(str));
    }

    @Override
    public void invalidIssuingState() {
        // Spinners have no error text, so their underline turns red until setValidFields restores
        // it.
        mLineState.setBackgroundColor(getResources().getColor(R.color.red));
    }

    @Override
    public void invalidAvailableZone() {
        mLineTimeZone.setBackgroundColor(getResources().getColor(R.color.red));
    }

    @Override
    public void invalidCountryCode() {
        mLineCountryCode.setBackgroundColor(getResources().getColor(R.color.red));
    }

    @Override
    public void invalidSignature() {
        // Stays visible under the signature until the next setValidFields hides it.
        mTextInvalidSignature.setVisibility(View.VISIBLE);
    }
}
