/*
 * Validates an invite key, converts it from Base64 to hex text and adds the device's manufacturer
 * and model before handing everything to InviteInteractorImpl. Results come back through the
 * OnInviteListener methods and are forwarded to InviteView on the UI thread, with the context cast
 * to Activity.
 */
package com.pellenex.eld.authentication.invite;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.user.invitation.InvitationResponse;

import timber.log.Timber;

public class InvitePresenterImpl implements InvitePresenter, OnInviteListener {

    private InviteView view;
    private InviteInteractor interactor;
    private Context context;

    public InvitePresenterImpl(Context context, InviteView view) {
        this.view = view;
        this.interactor = new InviteInteractorImpl();
        this.context = context;
    }

    @Override
    public void invitation(String inviteCode, String id, String deviceKey, String dateInstallUTC) {
        // Offline users get the connection message before any key check.
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }
        boolean validForm = true;
        if (inviteCode == null || inviteCode.isEmpty()) {
            validForm = false;
            view.invalidKey();
            return;
        }
        byte[] invite = null;
        try {
            // Text that is not valid Base64 throws IllegalArgumentException and counts as an
            // invalid key. An empty key decodes to an empty array, so only the empty check above
            // reports it.
            invite = Base64.decode(inviteCode.getBytes(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            validForm = false;
            view.invalidKey();
        }
        if (!validForm) {
            return;
        }
        String deviceModel = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        deviceModel = manufacturer + " - " + deviceModel;
        // Example: key "AQI=" decodes to the bytes 1 and 2, and toHexString turns them into the
        // hex text sent as the invite code.
        String sInvite = StringUtils.toHexString(invite);
        Timber.d("joinKey toHexString " + sInvite);
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.invitation(sInvite, id, deviceKey, deviceModel, dateInstallUTC, this);
    }

    /**
     * Progress is hidden before the response reaches the view, on the UI thread, as in the error
     * path.
     */
    @Override
    public void onInvitationSuccess(InvitationResponse response) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onInvitationSuccess(response);
            }
        });
    }

    @Override
    public void onInvitationError(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onInvitationError(message);
            }
        });
    }
}
