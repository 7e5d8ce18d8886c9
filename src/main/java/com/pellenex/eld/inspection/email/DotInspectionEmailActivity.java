/*
 * Email form screen in the navigation drawer: ButterKnife fills the To, Cc, From and comment
 * fields from the layout, and a presenter built from this activity reports back through the view
 * callbacks. Tapping the comment field clears it, the send menu is inflated into the toolbar, and
 * login outcomes become toasts. A RESULT_OK result for REQUEST_CODE_SIGNUP routes to goToHome;
 * every other result is dropped.
 */
package com.pellenex.eld.inspection.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.documents.list.DocumentListActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.user.User;

public class DotInspectionEmailActivity extends BaseDrawerActivity implements DotInspectionEmailView, View.OnClickListener {
    private static final String TAG = DotInspectionEmailActivity.class.getSimpleName();


    private static final int REQUEST_CODE_SIGNUP = 911;

    private DotInspectionEmailPresenter mPresenter;

    // bound by DotInspectionEmailActivity_ViewBinding
    EditText mEmailTo;
    EditText mEmailCc;
    EditText mEmailFrom;
    EditText mComment;

    GeneralPrefManager mGeneralPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dot_inspection_email);
        // Must follow setContentView, since the generated binding finds the four fields in the
        // inflated layout and throws if one is missing.
        ButterKnife.bind(this);
        // The activity is passed both as Context and as view; the presenter casts the context to
        // Activity to post its callbacks on the UI thread.
        mPresenter = new DotInspectionEmailPresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());

        mComment.setOnClickListener(this);
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_dot_inspect);

        setTitle(R.string.nav_dot_inspect);
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        // Runs for every click before the id switch, so the keyboard closes even for ids not
        // handled below.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.comment:
                mComment.getText().clear();
                break;

            default:
                break;
        }
    }

    private void confirm() {
        final Intent intent = new Intent(this, DocumentListActivity.class);
        startActivity(intent);
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        // The progress type is ignored; every type shows the same custom loading indicator.
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void invalidEmail() {

    }

    @Override
    public void invalidPass() {

    }

    @Override
    public void invalidForm() {

    }

    @Override
    public void onLoginSuccess(User user) {
        toast(R.string.message_success_login_usr);
        goToHome();
    }

    public void goToHome() {

    }

    @Override
    public void onLoginError(String message) {
        // An empty server message falls back to the generic login error string; the message must
        // be non-null because isEmpty is called on it.
        toast(message.isEmpty() ? getString(R.string.message_error_login_usr) : message);
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SIGNUP:
                goToHome();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
