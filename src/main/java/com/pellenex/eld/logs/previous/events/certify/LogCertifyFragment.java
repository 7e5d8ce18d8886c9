/*
 * Certification tab of the day-log screen. It shows the driver's signature and lets the driver
 * certify (Agree) or uncertify (Not ready) the date from its arguments. mHasActiveCert, read once
 * in initUI, decides what each button does, and both actions build a CertifyRequest and pass it to
 * the presenter. On success the flag flips, the host activity is told, a certification event is
 * logged when the day became certified, and the host activity finishes. On failure the flag is
 * left as it was.
 */
package com.pellenex.eld.logs.previous.events.certify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.signature.SignatureActivity;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.certificate.create.NewCertification;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public class LogCertifyFragment extends BaseFragment implements View.OnClickListener, CertificationView {
    public static final String ARG_TYPE = "fragment_type";
    public static final String ARG_DATE = "fragment_date";

    ImageView mUserSignature;
    Button mChangeSignature;
    Button mAgree;
    Button mNotReady;

    CertificationPresenter mPresenter;
    ChangeTabRequest mTabListener;

    User mUser;
    TruckData mTruckData;


    /**
     * True while the date has an active certificate. It selects each button's action and the
     * wording of the result toasts.
     */
    boolean mHasActiveCert = false;

    String mCurrentDate = "";
    /**
     * Event code sent when logging the certification. It keeps 1 when the request has no inserted
     * certificates.
     */
    int mCertificationEventCode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_logs_certify, container, false);

        // getArguments must be non-null. DayLogsActivity always supplies a bundle holding the
        // date.
        mCurrentDate = getArguments().getString(ARG_DATE);

        ButterKnife.bind(this, v);

        mUser = User.getPrimaryUser();
        // The host activity must implement ChangeTabRequest, or this cast throws.
        mTabListener = (ChangeTabRequest) getActivity();
        mPresenter = new CertificationPresenterImpl(getActivity(), this);

        mTruckData = TruckData.getInstance();

        initUI();
        return v;
    }

    @Override
    public void initUI() {

        mUserSignature.setOnClickListener(this);
        mChangeSignature.setOnClickListener(this);
        mAgree.setOnClickListener(this);
        mNotReady.setOnClickListener(this);

        mHasActiveCert = Certification.hasActiveCertificateForDate(mCurrentDate, mUser.getDriverId());

        loadSignature();
    }

    private void loadSignature() {
        // The install token falls back to an empty string when unset and is passed along to the
        // signature image request.
        String installToken = GeneralPrefManager.getDefault(getActivity()).getString("key_install_token").getOr("");

        // Only a valid signature is loaded and made visible. Otherwise the image and button keep
        // their layout defaults.
        if (mUser != null && mUser.getPerson().isValidSignature()) {
            //TODO: get this url from a better place
            String url = "https://ws.eld-service.example/" + mUser.getPerson().getSignatureFileUrl();
            ImageUtils.loadAuthImage(getActivity(), installToken, url, mUserSignature, R.drawable.float_point);

            mUserSignature.setVisibility(View.VISIBLE);
            mChangeSignature.setText(R.string.change_signature);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_signature:
            // Tapping the signature image and tapping the change-signature button both open the
            // signature screen.
            case R.id.signature:
                changeSignature();
                break;
            case R.id.agree:
                doCertificationAgree();
                break;
            case R.id.not_ready:
                doCertificationNotReady();
                break;
        }
    }

    /**
     * When the day is not certified, Not ready just returns to the logs tab. When it is certified,
     * a request built with the certified state is sent, and on success the toast reports an
     * uncertify.
     */
    private void doCertificationNotReady() {
        if (!mHasActiveCert) {
            mTabListener.requestChangeTab();
        } else {
            CertifyRequest request = Certification.buildCertificationForDate(getActivity(), mCurrentDate, mUser.getDriverId(), mHasActiveCert);
            mPresenter.createCertification(mUser.getUserToken(), request, mCurrentDate);
        }

    }

    /**
     * When the day is already certified, Agree returns to the logs tab with a notice. Otherwise it
     * sends a certify request.
     */
    private void doCertificationAgree() {
        if (mHasActiveCert) {
            mTabListener.requestChangeTab();
            toast(R.string.message_yet_certified);
        } else {
            CertifyRequest request = Certification.buildCertificationForDate(getActivity(), mCurrentDate, mUser.getDriverId(), mHasActiveCert);

            if (!request.getInsertCertificates().isEmpty()) {
                // Takes the event code from the first inserted certificate. For example, "2"
                // becomes 2. A non-numeric code throws NumberFormatException.
                mCertificationEventCode = Integer.parseInt(((NewCertification) request.getInsertCertificates().get(0)).getEventCode());
            }

            mPresenter.createCertification(mUser.getUserToken(), request, mCurrentDate);
        }
    }

    public void changeSignature() {
        Intent intent = new Intent(getActivity(), SignatureActivity.class);
        intent.putExtra("extra_update_signature", true);
        // Passes the user along with the update flag so the signature screen edits this driver's
        // signature.
        intent.putExtra("extra_update_signature_user", mUser);
        getActivity().startActivity(intent);
    }

    @Override
    public void onFetchCertificationSuccess(List<Certification> certifications) {

    }

    @Override
    public void onFetchCertificationError(String msg) {

    }

    @Override
    public void onCreateCertificationSuccess(Certification certification) {
        // The toast is chosen from the state before the flip. With the flag false, it shows
        // certify success, the flag becomes true and an event is logged. With the flag true, it
        // shows uncertify success, the flag becomes false and no event is logged.
        toast(mHasActiveCert ? R.string.message_uncertify_success : R.string.message_certify_success);
        mHasActiveCert = !mHasActiveCert;
        ((DayLogsActivity) getActivity()).setHasCertification(mHasActiveCert);

        if (mHasActiveCert) {
            // Logs the certification event with the code taken from the request and the current
            // GPS data.
            mPresenter.createEventForCertification(mUser, mCertificationEventCode, mTruckData.getGpsData(), mCurrentDate);
        }

        System.gc();
        // Finishing the host activity closes the whole day-log screen after a successful change.
        getActivity().finish();
    }

    @Override
    public void onCreateCertificationError() {
        // The state is unchanged on failure, so the activity is sent the same value it already
        // had.
        toast(mHasActiveCert ? R.string.message_uncertify_error : R.string.message_certify_error);
        ((DayLogsActivity) getActivity()).setHasCertification(mHasActiveCert);

        System.gc();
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
        // Single OK button whose listener does nothing, and no negative button.
        showDialogWithCallback(getString(R.string.notice), getString(R.string.message_no_connection_),
                getString(R.string.button_ok), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, null);
    }

    @Override
    public void onAuthError() {

    }


    /**
     * Implemented by the host activity so this tab can switch the pager back to the logs tab.
     */
    public interface ChangeTabRequest {
        void requestChangeTab();
    }
}
