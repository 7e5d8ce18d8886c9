/*
 * Builds a report order from the current user, account and device and hands it to the interactor,
 * acting as the interactor's listener. Each listener callback hides progress and forwards the
 * result to the view on the UI thread. When the device is offline no request is built and the view
 * gets onConnectionFailed directly.
 */
package com.pellenex.eld.settings.status;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.inspection.Installation;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.inspection.ReportOrderAccount;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

public class SystemStatusPresenterImpl implements SystemStatusPresenter, OnSystemStatusListener {

    private SystemStatusView view;
    private SystemStatusInteractor interactor;
    /**
     * Cast to Activity in every callback, so it must be an Activity.
     */
    private Context context;

    public SystemStatusPresenterImpl(Context context, SystemStatusView view) {
        this.view = view;
        this.interactor = new SystemStatusInteractorImpl();
        this.context = context;
    }

    @Override
    public void reportOrder() {
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }

        User user = User.getPrimaryUser();
        Partner partner = Account.getCurrentPartner();
        Account account = Account.getCurrentAccount();
        // A current partner takes precedence: its account id is sent, e.g. partner account 7 with
        // current account 3 sends 7; otherwise the current account's id is used.
        long account_id = partner != null ? partner.getAccount().getId() : account.getId();
        String dateCreation = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        String serialNumber = Device.getDeviceToken(context);
        // Falls back to an empty string when no device key is stored.
        String macAddress = GeneralPrefManager.getDefault(context).getString("key_device_key").getOr("");

        ReportOrder reportOrder = new ReportOrder();
        reportOrder.setLogin(user.getLogin());
        reportOrder.setAccount(new ReportOrderAccount(account_id));
        reportOrder.setInstallation(new Installation(serialNumber, macAddress));
        reportOrder.setTransferMethod("EMAIL");
        reportOrder.setDateCreation(dateCreation);

        interactor.reportOrder(context, reportOrder, user.getUserToken(), this);
    }

    /**
     * Posting to the UI thread lets these callbacks come from any thread while the view still
     * updates the adapter on the main thread.
     */
    @Override
    public void onConnectionFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onConnectionFailed();
            }
        });
    }

    @Override
    public void onReportOrderSuccess() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onReportOrderSuccess();
            }
        });
    }

    @Override
    public void onReportOrderError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onReportOrderError(errorMessage);
            }
        });
    }
}
