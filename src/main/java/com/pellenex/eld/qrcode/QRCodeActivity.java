/*
 * Scans a QR code with the back camera and gives the decoded text back to the launching screen as
 * the "name" extra of a RESULT_OK result, then closes. onCreate binds the views, creates a
 * presenter with this activity as both context and view, and builds the reader through initUI.
 * onResume starts the camera only after the permission check passes, and onPause releases it, so
 * each resume starts it again. Progress and connection callbacks map onto the base class's loading
 * indicator and toasts.
 */
package com.pellenex.eld.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import timber.log.Timber;

public class QRCodeActivity extends BaseActivity implements QRCodeView {
    private final static String TAG = "QRCodeActivity";
    private static final int REQUEST_CODE_PAIR = 911;
    private QRCodePresenter mPresenter;
    private QREader mQrEader;

    @BindView(R.id.camera_view)
    SurfaceView mySurfaceView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setCanBeUsedWithoutLogin(true);
        // Binding has to happen before initUI, because setupCamera reads mySurfaceView.
        ButterKnife.bind(this);
        mPresenter = new QRCodePresenterImpl(this, this);
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        setupCamera();
    }

    private void setupCamera() {

        // Setup QREader
        // -------------
        mQrEader = new QREader.Builder(this, mySurfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {
                Timber.tag("QREader").d("Value : %s", data);
                // post runs the result handling on the UI thread that owns the surface view. That
                // is where the toast, setResult and finish calls go.
                mySurfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        toast(data);
                        Intent returnIntent = new Intent();
                        // The launching activity reads the scanned text back under the key "name".
                        returnIntent.putExtra("name", data);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        }).facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(mySurfaceView.getHeight())
                .width(mySurfaceView.getWidth())
                .build();
    }

    private void connect() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void invalidDongle() {
    }

    @Override
    public void onDongleConnectSuccess() {
    }

    @Override
    public void onDongleConnectError(String message) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the camera permission check fails, the reader is not started on this resume.
        if (!checkCameraPermission()) {
            return;
        }
        mQrEader.initAndStart(mySurfaceView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera on every pause, which is why onResume calls initAndStart again
        // rather than resuming.
        mQrEader.releaseAndCleanup();
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        // Every ProgressType shows the same custom loading indicator.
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
    public void onAuthError() {

    }
}
