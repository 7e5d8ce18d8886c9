/*
 * Send-logs screen built in the view/presenter style: onCreate inflates the layout, binds the
 * email field through the generated binding, creates a SendLogsPresenterImpl with this activity as
 * both context and view, and sets up the action bar. It implements the SendLogsView callbacks,
 * which show the custom loading indicator or toasts. A login success and a successful sign-up
 * result both lead to goToHome. The options menu is inflated from menu_send, and the up arrow
 * closes the screen.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.user.User;

public class SendLogsActivity extends BaseActivity implements SendLogsView, View.OnClickListener {

    private static final String TAG = "SendLogsActivity";
    /**
     * Request code that onActivityResult matches; only a RESULT_OK result carrying it calls
     * goToHome.
     */
    private static final int REQUEST_CODE_SIGNUP = 911;
    private SendLogsPresenter mPresenter;

    GeneralPrefManager mGeneralPrefManager;

    EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_logs);
        // Must follow setContentView, because the generated SendLogsActivity_ViewBinding looks up
        // R.id.email in the window's decor view and assigns mEmail.
        ButterKnife.bind(this);
        // The presenter gets this activity twice, once as its Context and once as the SendLogsView
        // it reports to.
        mPresenter = new SendLogsPresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        // The up indicator is enabled here and swapped for the custom back arrow below; a tap on
        // it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.send_logs));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        hideKeyboard();
    }


    public void goToHome(){

    };

    @Override
    public void onClick(View view) {
        // Every click hides the soft keyboard before any per-view handling.
        hideKeyboard();
        switch (view.getId()) {
        }
    }


    // region view
    @Override
    public void showProgress(BaseView.ProgressType type) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onLoginSuccess(User user) {
        toast(R.string.message_success_login_usr);
        goToHome();
    }

    @Override
    public void onLoginError(String message) {
        // An empty server message is replaced by the generic login error string, so the toast
        // always has text.
        message = message.isEmpty() ? getString(R.string.message_error_login_usr) : message;
        toast(message);
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void invalidForm() {
    }

    @Override
    public void invalidEmail() {
    }

    @Override
    public void invalidPass() {
    }
    //endregion

    //region onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Outer switch filters on resultCode, inner switch on requestCode; a cancelled result or
        // any other request code has no effect.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_SIGNUP:
                        goToHome();
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity, and the item is still passed to the base class,
        // whose return value is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
