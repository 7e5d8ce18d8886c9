/*
 * Passes certification results from the shared EventHelper to a CertificationView on the UI
 * thread. startActivity registers this object as an EventHelper listener and stopActivity removes
 * it, so callbacks arrive only between those two calls. Each result is first handled by the base
 * presenter and then forwarded to the view. Logging a certification event is delegated straight to
 * EventHelper.
 */
package com.pellenex.eld.logs.previous.events.certify;

import android.app.Activity;
import android.content.Context;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.user.User;

public class CertificationPresenterImpl extends EventPresenterImpl implements CertificationPresenter, OnCertificationListener {

    private CertificationView view;
    /**
     * Must be an Activity, because both result callbacks cast it to post work to the UI thread.
     */
    private Context mContext;
    private EventHelper mEventHelper;

    public CertificationPresenterImpl(Context context, CertificationView view) {
        super(context, view);

        mEventHelper = EventHelper.getInstance();

        this.view = view;
        this.mContext = context;
    }

    @Override
    public void createEventForCertification(User user, int eventCode, GpsData gpsData, String activityDate) {
        mEventHelper.logCertification(user, eventCode, gpsData, activityDate);
    }

    @Override
    public void onCreateCertificationSuccess(final Certification certification, String date) {
        // The base class handles the result first. The view is then updated through runOnUiThread,
        // so the view code runs on the main thread whatever thread delivered the result.
        super.onCreateCertificationSuccess(certification, date);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCreateCertificationSuccess(certification);
            }
        });
    }

    @Override
    public void onCreateCertificationError(String msg) {
        super.onCreateCertificationError(msg);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCreateCertificationError();
            }
        });
    }

    @Override
    public void startActivity() {
        mEventHelper.addEventListener(this);
    }

    @Override
    public void stopActivity() {
        mEventHelper.removeEventListener(this);
    }
}
