/*
 * Runs a logout on IntentService's worker thread, with a flag that says whether it was triggered
 * by the session timeout. Any primary user is logged out. On a non-timeout logout with a secondary
 * user present, that user is kept and the app returns to HomeActivity. On a timeout, or when there
 * is no secondary user, the connection and session state are torn down and the app goes to
 * AccessDongleActivity. Both paths send a LOGOUT local broadcast and stop violation evaluation.
 */
package com.pellenex.eld.session;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.events.intermediate.IntermediateEventPresenter;
import com.pellenex.eld.events.intermediate.IntermediateEventPresenterImpl;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.time.TimeControlService;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

public class SessionTimoutService extends IntentService {

    private static final String TAG = SessionTimoutService.class.getSimpleName();
    public static final String EXTRA_FINISH_BY_TIMOUT = "finish_by_timout";

    IntermediateEventPresenter mIntermediateEventPresenter;

    public SessionTimoutService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A presenter is created for each intent, with this service as context, before
        // logoutAndFinish passes drivers to its driverLoginLogout with false.
        mIntermediateEventPresenter = new IntermediateEventPresenterImpl(this);
        // A missing extra defaults to false, which takes the non-timeout path.
        boolean finishByTimout = intent.getBooleanExtra(EXTRA_FINISH_BY_TIMOUT, false);
        logoutAndFinish(this, finishByTimout);
    }

    private void logoutAndFinish(Context context, boolean finishByTimout) {
        User primaryUser = User.getPrimaryUser();
        User secondaryUser = User.getSecondaryUser();

        // logout primary user

        if (primaryUser != null) {

            // Only drivers get their certification alert flag removed and a driverLoginLogout
            // call, but any primary user is logged out.
            if (primaryUser.isDriver()) {
                Certification.removeAlertCertificationShowed(primaryUser.getDriverId());
                mIntermediateEventPresenter.driverLoginLogout(primaryUser, false, finishByTimout);
            }

            ((User) primaryUser).logout();
        }

        // logout secondary user and if finish return to main activity
        Intent intent;
        // Example: a non-timeout logout with a co-driver saves the secondary user and opens
        // HomeActivity. A timeout with a co-driver logs both users out and falls into the reset
        // branch, as does any logout without a secondary user.
        if (secondaryUser != null && !finishByTimout) {
            ((User) secondaryUser).save(true);
            intent = new Intent(context, HomeActivity.class);
        } else {
            if(finishByTimout && secondaryUser != null){
                Certification.removeAlertCertificationShowed(secondaryUser.getDriverId());
                mIntermediateEventPresenter.driverLoginLogout(secondaryUser, false, finishByTimout);
                secondaryUser.logout();
            }
            // Stops the per-driver time saving first, then finishes the dongle connection and
            // clears truck, malfunction, vehicle, account, device and last-login state.
            context.stopService(new Intent(context, TimeControlService.class));
            intent = new Intent(context, AccessDongleActivity.class);
            DongleHelper.getInstance().finishConnection();
            TruckData.getInstance().reset();
            Malfunction.reset();
            Vehicle.setCurrentVehicle(null);
            Account.clearCurrentAccount();
            EldBluetoothDevice.resetConnectedDevice();
            GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
            pref.getString("key_last_login").put("").commit();

        }
        System.gc();
        Intent broadcastIntent = new Intent(Session.LOGOUT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        ViolationHelper.getInstance().stopEvaluation();
        // NEW_TASK is needed because the activity is started from a service context. CLEAR_TASK
        // drops the existing activity stack, so the new screen becomes the only one in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
