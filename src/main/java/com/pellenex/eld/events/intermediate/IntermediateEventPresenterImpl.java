/*
 * Presenter for driver login and logout, built on EventPresenterImpl. It subscribes itself to the
 * shared EventHelper only between startActivity and stopActivity, so callbacks reach it only in
 * that window. Login and logout requests are forwarded to EventHelper together with the current
 * GPS data taken from the TruckData singleton. The event-creation callbacks it receives are handed
 * unchanged to the parent class.
 */
package com.pellenex.eld.events.intermediate;

import android.content.Context;

import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;

/**
 * Presenter that forwards intermediate events (driver login/logout) to the EventHelper
 */
public class IntermediateEventPresenterImpl extends EventPresenterImpl
        implements IntermediateEventPresenter, IntermediateEventListener {

    private static final String TAG = IntermediateEventPresenterImpl.class.getSimpleName();

    TruckData mTruckData;

    private Context mContext;
    private EventHelper mEventHelper;

    public IntermediateEventPresenterImpl(Context context) {
        // The parent's second constructor argument is passed as null; what that means is decided
        // by EventPresenterImpl.
        super(context, null);
        mContext = context;
        mEventHelper = EventHelper.getInstance();
        mTruckData = TruckData.getInstance();
    }

    @Override
    public void driverLoginLogout(User user, boolean login, boolean logout) {
        // The argument order differs from this method's own: EventHelper expects the user, the
        // login flag, the GPS data and then the logout flag, so the GPS snapshot is inserted
        // third.
        mEventHelper.driverLoginLogout(user, login, mTruckData.getGpsData(), logout);
    }

    @Override
    public void startActivity() {
        // This must be paired with stopActivity; otherwise the shared helper keeps this presenter
        // registered and keeps calling it.
        mEventHelper.addEventListener(this);
    }

    @Override
    public void stopActivity() {
        mEventHelper.removeEventListener(this);
    }

    @Override
    public void onCreateEventSuccess(Event event) {
        super.onCreateEventSuccess(event);
    }

    @Override
    public void onCreateEventError() {
        super.onCreateEventError();
    }
}
