/*
 * Contact screen inside the navigation drawer, holding bound subject and message fields. onCreate
 * sets the layout, binds the views, creates a ContactPresenterImpl with this activity as both
 * Context and ContactView, loads the general preferences and then runs initUI. The presenter
 * reports back through the ContactView callbacks below, which show toasts and show or hide the
 * shared loading indicator.
 */
package com.pellenex.eld.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.documents.list.DocumentListActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.user.User;

public class ContactActivity extends BaseDrawerActivity implements ContactView, View.OnClickListener {

    private static final String TAG = "ContactActivity";

    /**
     * Request code checked in onActivityResult; a returning result triggers goToHome only when it
     * carries this code.
     */
    private static final int REQUEST_CODE_SIGNUP = 911;

    /**
     * Created in onCreate with this activity as both Context and view; the presenter casts that
     * Context to Activity to post its results on the UI thread.
     */
    private ContactPresenter mPresenter;

    @BindView(R.id.subject)
    EditText mSubject;

    @BindView(R.id.message)
    EditText mMessage;

    GeneralPrefManager mGeneralPrefManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // Binding must follow setContentView, because the subject and message views are looked up
        // in the inflated layout and would not be found before it.
        ButterKnife.bind(this);

        mPresenter = new ContactPresenterImpl(this, this);

        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        // Marks the contact item as selected in the drawer and titles the screen with the same
        // string.
        setCurrentNavItem(R.id.nav_contact);
        setTitle(R.string.nav_contact);
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
        }
    }

    private void confirm() {
        Intent intent = new Intent(this, DocumentListActivity.class);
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

    @Override
    public void onLoginSuccess(User user) {

        toast(R.string.message_success_login_usr);

        goToHome();
    }

    @Override
    public void onLoginError(String errorMessage) {

        // An empty message is replaced by the default login error string, so the toast never shows
        // blank text; the message must not be null, since isEmpty is called on it.
        if (errorMessage.isEmpty()) {
            errorMessage = getString(R.string.message_error_login_usr);
        }

        toast(errorMessage);
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onAuthError() {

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_CODE_SIGNUP) {
            goToHome();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.send) {
            // Hands subject and message to the device's mail app, which sends them.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                    .putExtra(Intent.EXTRA_SUBJECT, mSubject.getText().toString())
                    .putExtra(Intent.EXTRA_TEXT, mMessage.getText().toString());
            startActivity(Intent.createChooser(intent, getString(R.string.send)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void goToHome() {

    }
}
