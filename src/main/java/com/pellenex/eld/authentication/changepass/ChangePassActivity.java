/*
 * Screen for changing the primary user's password. It collects the current password, the new
 * password and the repeated new password, and hands them to a ChangePassPresenterImpl for checking
 * and sending. It then reacts to the presenter's callbacks through the ChangePassView methods.
 * Field errors are cleared before every attempt and set again by the presenter's invalid*
 * callbacks. On success the user is asked whether to keep the new password on the device, and the
 * screen closes either way.
 */
package com.pellenex.eld.authentication.changepass;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;

public class ChangePassActivity extends BaseActivity implements ChangePassView, View.OnClickListener {

    private static final String TAG = ChangePassActivity.class.getSimpleName();
    /**
     * Bound by ButterKnife.bind in onCreate through ChangePassActivity_ViewBinding. These fields
     * are null before that call and after unbind.
     */
    TextInputLayout mCurrentPasswordInput;
    EditText mCurrentPassword;
    TextInputLayout mPasswordInput;
    EditText mPassword;
    TextInputLayout mConfirmPasswordInput;
    EditText mConfirmPassword;
    Button mConfirm;

    /**
     * Created in onCreate with this activity as both context and view, so the presenter's
     * UI-thread callbacks can rely on the context being an Activity.
     */
    private ChangePassPresenter mPresenter;
    GeneralPrefManager mGeneralPrefManager;
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Part of the ButterKnife library, to locate & bind the views in this view
        ButterKnife.bind(this);
        mPresenter = new ChangePassPresenterImpl(this, this);

        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        // Read once here; save and savePassword both use this user's id, token and local password
        // store.
        mUser = User.getPrimaryUser();

        // initUI uses mConfirm, so it must run only after ButterKnife.bind has filled the view
        // fields.
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        mConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        hideKeyboard();

        // Only the confirm button (R.id.ok) gets this listener, so any other id falls through with
        // no action.
        switch (v.getId()) {
            case R.id.ok:
                save();
                break;
        }
    }

    /**
     * Clears errors from an earlier attempt first, so only the problems the presenter reports for
     * this attempt stay visible. The presenter may set several at once.
     */
    private void save() {
        mCurrentPasswordInput.setErrorEnabled(false);
        mCurrentPasswordInput.setError(null);

        mPasswordInput.setErrorEnabled(false);
        mPasswordInput.setError(null);

        mConfirmPasswordInput.setErrorEnabled(false);
        mConfirmPasswordInput.setError(null);

        // The request carries the current and new passwords. The repeated password goes separately
        // so the presenter can compare it with request.getNewPassword().
        ChangePassRequest changePassRequest = new ChangePassRequest(mUser.getId(),
                mCurrentPassword.getText().toString(),
                mPassword.getText().toString());
        mPresenter.updateUserPassword(
                this,
                mUser.getUserToken(),
                changePassRequest,
                mConfirmPassword.getText().toString());
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void invalidCurrentPass() {
        mCurrentPasswordInput.setError(getString(R.string.invalid_current_pass));
        mCurrentPasswordInput.setEnabled(true);
    }

    @Override
    public void invalidPassLength() {
        mPasswordInput.setError(getString(R.string.invalid_pass_length));
        mPasswordInput.setEnabled(true);
        mConfirmPasswordInput.setError(getString(R.string.invalid_pass_length));
        mConfirmPasswordInput.setEnabled(true);
    }

    @Override
    public void invalidPassCombination() {
        mPasswordInput.setError(getString(R.string.invalid_pass_combination));
        mPasswordInput.setEnabled(true);
        mConfirmPasswordInput.setError(getString(R.string.invalid_pass_combination));
        mConfirmPasswordInput.setEnabled(true);
    }

    @Override
    public void onUpdatePasswordSuccess() {
        toast(R.string.update_password_success);

        // Yes stores the confirmed password locally before closing; No closes without storing.
        // Both dismiss the dialog first.
        showDialogWithCallback(
                getString(R.string.title_attention),
                getString(R.string.save_pass),
                getString(R.string.button_yes),
                getString(R.string.button_no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        savePassword();
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        finish();
                    }
                });
    }

    private void savePassword() {
        // The confirm field holds the same text as the new password here, since this runs only
        // after the presenter's equality check passed.
        String pass = mConfirmPassword.getText().toString();
        mUser.saveLocalPassword(this, pass, true);
    }

    @Override
    public void onUpdatePasswordError(String message) {
        // The message is ignored; server rejections and network failures show the same fixed
        // toast.
        toast(R.string.update_password_error);
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in initUI closes the screen; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
