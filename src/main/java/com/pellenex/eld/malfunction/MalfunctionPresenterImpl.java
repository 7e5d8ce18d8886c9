/*
 * Bridges malfunction screens to the shared EventHelper singleton and to a report-order request.
 * logMalfunction hands a status and code straight to the helper, while initEventHelperListener and
 * stopEventHelperListener register and unregister this presenter with it. reportOrder builds a
 * ReportOrder from the current account, device and user and sends it through
 * MalfunctionInteractorImpl, whose outcome comes back through the OnMalfunctionListener callbacks
 * and is passed on to the view.
 */
package com.pellenex.eld.malfunction;

import android.content.Context;

import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.inspection.Installation;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.inspection.ReportOrderAccount;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

public class MalfunctionPresenterImpl extends EventPresenterImpl implements MalfunctionPresenter, OnMalfunctionListener {

    private Context context;
    private MalfunctionView view;
    private MalfunctionInteractor interactor;

    private EventHelper mEventHelper;
    private User mUser;

    /**
     * The primary user is read once here, so reportOrder uses whichever user was primary when the
     * presenter was built.
     */
    public MalfunctionPresenterImpl(Context context, MalfunctionView view) {
        super(context, null);
        this.view = view;
        this.interactor = new MalfunctionInteractorImpl();

        mEventHelper = EventHelper.getInstance();
        this.context = context;

        mUser = User.getPrimaryUser();
    }

    @Override
    public void logMalfunction(DutyStatus dutyStatus, String malfunctionEventCode) {
        mEventHelper.logMalfunction(dutyStatus, malfunctionEventCode);
    }


    /**
     * Calls must be paired with stopEventHelperListener, since the singleton helper otherwise
     * keeps a reference to this presenter.
     */
    @Override
    public void initEventHelperListener() {
        mEventHelper.addEventListener(this);
    }

    @Override
    public void stopEventHelperListener() {
        mEventHelper.removeEventListener(this);
    }

    @Override
    public void reportOrder() {
        // When offline the method returns without calling either callback, so the view hears
        // nothing.
        if (!Utilities.isOnline(context))
            return;

        Partner partner = Account.getCurrentPartner();
        Account account = Account.getCurrentAccount();
        // A current partner takes precedence and its account's id is sent; otherwise the current
        // account's id is used.
        long accountId = partner != null ? partner.getAccount().getId() : account.getId();

        // Creation time is formatted in UTC, with no zone suffix in the string.
        String dateCreation =  DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        String deviceToken = Device.getDeviceToken(context);

        GeneralPrefManager prefsManager = GeneralPrefManager.getDefault(context);
        String deviceKey = prefsManager.getString("key_device_key").getOr("");

        ReportOrder reportOrder = new ReportOrder();
        reportOrder.setLogin(mUser.getLogin());
        reportOrder.setAccount(new ReportOrderAccount(accountId));
        reportOrder.setInstallation(new Installation(deviceToken, deviceKey));
        reportOrder.setTransferMethod("EMAIL");
        reportOrder.setDateCreation(dateCreation);

        interactor.reportOrder(reportOrder, mUser.getUserToken(), this);
    }

    @Override
    public void onReportOrderSuccess() {
        view.onReportOrderSuccess();
    }

    @Override
    public void onReportOrderError() {
        view.onReportOrderError();
    }

}
