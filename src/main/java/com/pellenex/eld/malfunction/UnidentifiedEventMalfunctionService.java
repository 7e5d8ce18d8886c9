/*
 * Runs as a queued IntentService that, on each intent, fetches elapsed engine hours for
 * unidentified events on the current account and vehicle, then compares them with a half-hour
 * limit in an asynchronous callback. Depending on that result and on whether the
 * unidentified-driving diagnostic is currently clear, it either logs that diagnostic code through
 * MalfunctionPresenterImpl with one of two duty statuses or does nothing.
 */
package com.pellenex.eld.malfunction;

import android.app.IntentService;
import android.content.Intent;

import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import timber.log.Timber;

public class UnidentifiedEventMalfunctionService extends IntentService {

    private static final String TAG = UnidentifiedEventMalfunctionService.class.getSimpleName();
    private static final float MAX_ALLOWABLE_HOURS = 0.5f;
    /**
     * Both fields are set when the service object is created; only logMalfunction is ever called
     * on the presenter.
     */
    User mUser = User.getPrimaryUser();
    MalfunctionPresenter mPresenter = new MalfunctionPresenterImpl(this, null);

    public UnidentifiedEventMalfunctionService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a primary user no check runs and the intent is dropped.
        if (mUser == null)
            return;
        checkUnidentifiedEventsElapsedHours();
    }

    private void checkUnidentifiedEventsElapsedHours() {
        UnidentifiedEvent.calculateElapsedEngineHoursFromLastDaysAsync(
                7,
                Account.getCurrentAccountId(),
                Vehicle.getCurrentVehicle().getVin(),
                new UnidentifiedEvent.OnCalculateElapsedEngineHoursListener() {
                    @Override
                    public void onCalculateElapsedEngineHoursDone(float elapsedEngineHours) {
                        checkIfExceedUnidentifiedHoursLimitAndCreateMalfunction(elapsedEngineHours);
                    }
                });
    }

    public void checkIfExceedUnidentifiedHoursLimitAndCreateMalfunction(float elapsedEngineHours) {
        Timber.d("===> check Unidentified Hours elapsedEngineHours " + elapsedEngineHours);
        final boolean dataRecordIsClear =  Event.isDiagnosticClear(String.valueOf(Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode()));
        final boolean exceedsTheLimit = elapsedEngineHours > MAX_ALLOWABLE_HOURS;

        // Only a change of state logs, with a limit of 0.5. At 0.75 hours with a clear diagnostic
        // it logs with DUTY_STATUS_D. At exactly 0.5 the hours are not over the limit, so with the
        // diagnostic not clear it logs with DUTY_STATUS_ON. The other two combinations log
        // nothing.
        if (exceedsTheLimit && dataRecordIsClear) {
            Timber.d("===> check Unidentified Hours elapsedEngineHours " + elapsedEngineHours + " / dataRecordIsClear " + exceedsTheLimit + " / Clear Malfunction" );
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode());
        }else if (!exceedsTheLimit && !dataRecordIsClear) {
            Timber.d("===> check Unidentified Hours elapsedEngineHours " + elapsedEngineHours + " / dataRecordIsClear " + exceedsTheLimit + " / Clear Malfunction" );
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode());
        }
    }
}
