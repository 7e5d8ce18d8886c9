/*
 * Screen where a user enters an email to request a password reset. A tap on the send button trims
 * the email and passes it to ForgotPassPresenterImpl. The presenter validates it, shows progress
 * and calls the web service, then calls back into the ForgotPassView methods here to show a field
 * error, a snackbar or a toast. A successful request closes the screen, while any error leaves it
 * open for another try.
 */
package com.pellenex.eld.authentication.forgotPass;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;

public class ForgotPassActivity extends BaseActivity implements ForgotPassView, View.OnClickListener {

    private static final String TAG = "LoginActivity";
    EditText mEditTextEmail;
    TextInputLayout mInputEmail;
    Button mButtonLogin;
    private ForgotPassPresenter mPresenter;
    GeneralPrefManager mGeneralPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        // Opened from the login screen, before anyone is logged in.
        setCanBeUsedWithoutLogin(true);
        // Fills mEditTextEmail, mInputEmail and mButtonLogin from the layout, so it must follow
        // setContentView and come before initUI uses mButtonLogin.
        ButterKnife.bind(this);
        // The activity is both the presenter's Context and its view; the presenter casts that
        // Context to Activity to post results, so it must stay an Activity.
        mPresenter = new ForgotPassPresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        mButtonLogin.setOnClickListener(this);
        SpannableString content = new SpannableString(getString(R.string.forgot_pass));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        hideKeyboard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The keyboard hides on every click, before dispatching by view id; only the send button
        // has this listener.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.button_send:
                retrievePassword();
                break;
        }
    }

    private void retrievePassword() {
        // Clears the previous error so a resubmit starts clean; the presenter sets the error again
        // through invalidEmail if the email still fails.
        mInputEmail.setErrorEnabled(false);
        String email = mEditTextEmail.getText().toString().trim();
        mPresenter.retrievePass(email);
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
    public void invalidEmail() {
        String error = getString(R.string.invalid_email);
        mInputEmail.setError(error);
    }

    @Override
    public void invalidForm() {
        alertSnackBar(mEditTextEmail, R.string.invalid_email);
    }

    @Override
    public void onRetrieveSuccess() {
        // The long toast stays visible after finish closes the screen.
        Toast.makeText(this, R.string.message_success_reset_usr, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onRetrieveError(String message) {
        // A failed call with no reply arrives with an empty message, so the generic reset-error
        // text is shown; a server message is shown as given.
        Toast.makeText(this, message.isEmpty() ?
                getString(R.string.message_error_reset_usr) : message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed() {
        Toast.makeText(this, R.string.message_no_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthError() {
    }
}
