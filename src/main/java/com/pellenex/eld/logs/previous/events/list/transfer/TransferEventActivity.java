/*
 * Screen that shows one logged event, looks up its co-driver and lets the user submit a note to
 * transfer the event to that co-driver. The date and event arrive as Intent extras, and the date
 * goes to the TransferDriverPresenterImpl built in onCreate. Pressing save forwards the event,
 * co-driver login and note to the presenter. The presenter answers through the TransferDriverView
 * methods here, and the fetch callbacks set RESULT_OK and close the screen.
 */
package com.pellenex.eld.logs.previous.events.list.transfer;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.logs.previous.events.list.EventHolder;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.simple.SimpleUser;

import java.util.List;

public class TransferEventActivity extends BaseActivity implements View.OnClickListener, TransferDriverView {

    private static final String TAG = "TransferDriverActivity";
    /**
     * Intent keys read in onCreate; callers put a String date and a Serializable Event under them.
     */
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_EVENT = "extra_event";

    @BindView(R.id.layout_transfer)
    RelativeLayout mLayoutTransfer;

    @BindView(R.id.layout_actions)
    LinearLayout mLayoutActions;

    @BindView(R.id.transfer_codriver)
    TextView mTextViewCoDriver;

    @BindView(R.id.inputNotes)
    TextInputLayout mInputNotes;

    @BindView(R.id.etnotes)
    EditText mEditTextNotes;

    @BindView(R.id.save)
    Button mButton;

    EventHolder mEventHolder;

    //Presenter
    private TransferDriverPresenter mPresenter;
    /**
     * Stays empty when no date extra is supplied.
     */
    String mDate = "";
    GeneralPrefManager mGeneralPrefManager;

    //Information
    Event mEvent;
    User mUser;
    String mCoDriverName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_driver);
        ButterKnife.bind(this);

        mUser = User.getPrimaryUser();

        if(getIntent().hasExtra(EXTRA_DATE)) {
            mDate = getIntent().getStringExtra(EXTRA_DATE);
        }

        if (getIntent().hasExtra(EXTRA_EVENT)) {
            mEvent = (Event) getIntent().getSerializableExtra(EXTRA_EVENT);
        }

        // Built after the extras are read, so the presenter gets the supplied date.
        mPresenter = new TransferDriverPresenterImpl(this, this, mDate);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the event holder and co-driver lookup are rebuilt each time the
        // screen returns.
        initUI();
        initData();
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.transfer_driver));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        hideKeyboard();
        mButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The event is rendered into the layout through a holder at position 0, and the action row
        // is hidden.
        mEventHolder = new EventHolder(this, mLayoutTransfer, null);
        mEventHolder.bindItem(0, new LineItem(mEvent, false, 0, 0));

        mLayoutActions.setVisibility(View.GONE);

        mCoDriverName = "";

        // The login comes from SimpleUser first and falls back to User; with neither, a toast is
        // shown and the screen finishes.
        SimpleUser coDriver = SimpleUser.getByDriverId(mEvent.getCoDriverId());
        User coDriverUser = User.getByDriverId(mEvent.getCoDriverId());
        if (coDriver != null) {
            mCoDriverName = coDriver.getLogin();
        } else if (coDriverUser != null) {
            mCoDriverName = coDriverUser.getLogin();
        } else {
            toast(R.string.message_codriver_not_found);
            finish();
        }
        // finish() does not return from this method, so the label is still set, with an empty name
        // when no co-driver was found.
        mTextViewCoDriver.setText(getString(R.string.transfer_codriver, mCoDriverName));
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.save:
                transfer();
                break;
        }
    }

    private void transfer() {
        // Clears any earlier invalid-notes error before the presenter validates again.
        mInputNotes.setError(null);
        mInputNotes.setErrorEnabled(false);
        mPresenter.transferEvent(mEvent, mCoDriverName, mEditTextNotes.getText().toString());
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
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void invalidNotes() {
        mInputNotes.setErrorEnabled(true);
        mInputNotes.setError(getString(R.string.invalid_notes));
    }

    @Override
    public void onTransferSuccess() {
        // Only a toast; the screen is closed by the fetch result callbacks below.
        toast(R.string.message_event_transferred_success);
    }

    @Override
    public void onTransferError(String errorDescription) {
        toast(R.string.message_event_transferred_error);
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> patches) {
        // Success and error both report RESULT_OK to the caller and close the screen.
        setResult(RESULT_OK);
        System.gc();
        finish();
    }

    @Override
    public void onFetchPatchEldRecordError() {
        setResult(RESULT_OK);
        System.gc();
        finish();
    }

    @Override
    public void onAuthError() {
    }
}
