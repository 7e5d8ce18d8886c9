/*
 * Lets a user draw a signature and then either saves it as a local PNG whose path is stored in
 * preferences, or, in update mode, uploads it to the server for the user. Intent extras choose the
 * mode. EXTRA_UPDATE_SIGNATURE turns on update mode and preloads the user's current signature into
 * the pad, and EXTRA_UNKNOWN_MECHANIC chooses the preference key for the local file path. The
 * pad's listener tracks whether anything has been drawn, and saving refuses an empty pad. Upload
 * results come back through the presenter to onUpdateUserSuccess or onUpdateUserError.
 */
package com.pellenex.eld.authentication.signature;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.squareup.picasso.Callback;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class SignatureActivity extends BaseActivity implements SignatureView, View.OnClickListener,
        OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives the downloaded existing signature, whose bitmap is then copied into the pad.
     */
    @BindView(R.id.image_signature)
    ImageView mImageSignature;

    @BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;

    @BindView(R.id.clear_button)
    Button mClearButton;

    @BindView(R.id.save_button)
    Button mSaveButton;

    // Extras
    public static final String EXTRA_UNKNOWN_MECHANIC = "extra_unknown_mechanic";
    public static final String EXTRA_UPDATE_SIGNATURE = "extra_update_signature";
    public static final String EXTRA_UPDATE_SIGNATURE_USER = "extra_update_signature_user";

    // Logs
    private static final String TAG = "SignatureActivity";

    private SignaturePresenter mPresenter;

    GeneralPrefManager mGeneralPrefManager;
    User mUser;

    /**
     * Becomes true when the pad reports a signature and false when it is cleared. saveSignature
     * refuses to save while it is false.
     */
    boolean mSignatureDrawed = false;
    /**
     * Set after a local save so that back or up navigation still returns RESULT_OK.
     */
    boolean mIsSignatureChanged = false;
    boolean mIsUnknownMechanic = false;
    boolean mUpdateSignature = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        setCanBeUsedWithoutLogin(true);
        ButterKnife.bind(this);
        mPresenter = new SignaturePresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(this);

        if (getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_UNKNOWN_MECHANIC)) {
            mIsUnknownMechanic = getIntent().getBooleanExtra(EXTRA_UNKNOWN_MECHANIC, false);
        }

        if ((getIntent().getExtras() != null) && getIntent().hasExtra(EXTRA_UPDATE_SIGNATURE)) {

            mUpdateSignature = getIntent().getBooleanExtra(EXTRA_UPDATE_SIGNATURE, false);
            // In update mode the primary user is preferred. The serialized user extra is used only
            // when there is no primary user, and mUser stays null if neither exists.
            mUser = User.getPrimaryUser();

            if (mUser == null) {
                if (getIntent().hasExtra(EXTRA_UPDATE_SIGNATURE_USER))
                    mUser = (User) getIntent().getSerializableExtra(EXTRA_UPDATE_SIGNATURE_USER);
            }
        }

        Timber.d("mIsUnknownMechanic " + mIsUnknownMechanic);

        // These run after the extras are read, because loadSignature depends on mUpdateSignature
        // and mUser.
        initData();
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        setupSignuaturePad();
        setupButtons();
        loadSignature();
    }

    private void loadSignature() {

        // Only update mode shows an existing signature. Otherwise the pad starts blank.
        if (!mUpdateSignature) return;

        String token = mGeneralPrefManager.getString("key_install_token").getOr("");
        // The image is fetched only when the user's person holds a valid signature. The URL is the
        // server base plus the stored relative path, and the install token goes with the request.
        if (mUser != null && mUser.getPerson().isValidSignature()) {
            String url = "https://ws.fleetlog.example/" + mUser.getPerson().getSignatureFileUrl();
            Timber.d("Signature url: " + url);
            ImageUtils.loadAuthImage(this, token, url, mImageSignature, R.drawable.float_point, new Callback() {
                @Override
                public void onSuccess() {
                    // Once the image loads, the ImageView's bitmap is placed into the pad so the
                    // user can edit the existing signature. A load error leaves the pad blank.
                    final Bitmap bitmap = ((BitmapDrawable) mImageSignature.getDrawable()).getBitmap();
                    mSignaturePad.setSignatureBitmap(bitmap);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    private void setupButtons() {
        mClearButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mSaveButton.setEnabled(true);
        mClearButton.setEnabled(true);
    }

    private void setupSignuaturePad() {
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mSignatureDrawed = true;
            }

            @Override
            public void onClear() {
                mSignatureDrawed = false;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Only PROGRESS_DIALOG shows anything. Other progress types are ignored here.
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
        }
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_button:
                mSignaturePad.clear();
                break;

            case R.id.save_button:
                saveSignature();
                break;
        }
    }

    public void saveSignature() {

        // A pad that was never drawn on, or was cleared, is rejected with a message and nothing is
        // saved.
        if (!mSignatureDrawed) {
            toast(R.string.signature_not_drawed);
            return;
        }

        if (mUpdateSignature) {

            if (mUser == null) {
                toast(R.string.message_error_save_usr);
                return;
            }

            // Create Edit Request
            EditUserRequest updateRequest = new EditUserRequest(mUser.getPerson().getType().getMnemonic());
            // Get bitmap
            Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();
            // resize the image before save to array
            bitmap = Bitmap.createScaledBitmap(bitmap, 800, 400, false);
            // convert bitmap to an encoded string
            String encodedSignature = ImageUtils.bitmapToByteArray(bitmap);

            updateRequest.setUser(mUser);
            updateRequest.setSignature(encodedSignature);

            String token = mGeneralPrefManager.getString("key_install_token").getOr("");

            // The screen stays open until onUpdateUserSuccess or onUpdateUserError is called.
            mPresenter.updateUserFromMobile(token, updateRequest);

        } else {

            // Writing the file needs storage permission. If it is missing, the save stops here and
            // onStoragePermissionGranted calls saveSignature again once permission is granted.
            if (!checkStoragePermission()) {
                requestStoragePermission();
                return;
            }

            // Create a file name for the signature
            String signatureFileName = "usrsgntr" + Calendar.getInstance().getTimeInMillis();

            // Get the transparent bitmap
            Bitmap signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();

            // Saving the file
            File file = ImageUtils.saveBitmap(
                    Bitmap.createScaledBitmap(signatureBitmap, 800, 400, false),
                    getString(R.string.app_name),
                    signatureFileName,
                    Bitmap.CompressFormat.PNG);
            if (file == null) {
                toast(R.string.toast_cant_write_external_storage);
                return;
            }

            // Unknown-mechanic signatures use their own key, so they never replace the path stored
            // under key_signature_file.
            String signaturePrefName = mIsUnknownMechanic ?
                    "key_unknown_mechanic_signature_file" : "key_signature_file";

            // Only the file's absolute path goes into preferences. The image itself stays in the
            // file.
            mGeneralPrefManager.getString(signaturePrefName).put(file.getAbsolutePath()).commit();
            mIsSignatureChanged = true;

            toast(R.string.signature_saved);

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        saveSignature();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow finishes the screen the same way back does, returning RESULT_OK only
            // after a local save.
            if (mIsSignatureChanged) setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mIsSignatureChanged) setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(int position, Object object) {
    }

    @Override
    public void onListLoaded(List<String> obj) {
    }

    @Override
    public void onListError() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onUpdateUserSuccess(User user) {
        // The URL is built from mUser's stored path, and its cached image is invalidated so the
        // next load fetches the new signature.
        String url = "https://ws.fleetlog.example/" + mUser.getPerson().getSignatureFileUrl();
        Timber.d("Signature url: " + url);
        String token = mGeneralPrefManager.getString("key_install_token").getOr("");
        ImageUtils.invalidateAuthImage(this, token, url);
        // The user returned by the server is saved before the screen closes with RESULT_OK. The
        // server sends neither the user token nor the local password, so the phone's are kept.
        user.setUserToken(mUser.getUserToken());
        user.setLocalPassword(mUser.getLocalPassword());
        user.save(true);
        toast(R.string.message_success_update_signature);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUpdateUserError(String message) {
        // An empty message, such as the one sent on a transport failure, is replaced with a string
        // resource so the toast is never blank.
        if (message.isEmpty()) message = getString(R.string.message_error_save_usr);
        toast(message);
    }
}
