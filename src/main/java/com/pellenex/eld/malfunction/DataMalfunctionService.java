/*
 * Runs malfunction and diagnostic checks for the primary user on the IntentService worker thread.
 * Each intent asks the presenter to report an order. It then computes unidentified engine hours
 * over the last seven days and logs or clears the unidentified-driving diagnostic through the
 * presenter. The MalfunctionView callbacks onReportOrderSuccess and onReportOrderError log or
 * clear the data-transfer diagnostic and malfunction. They store the date of the last logged
 * diagnostic in the key_last_diagnostic preference, so repeated failures on one day log the
 * diagnostic only once.
 */
package com.pellenex.eld.malfunction;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.io.File;

import timber.log.Timber;

public class DataMalfunctionService extends IntentService implements MalfunctionView {

    private static final String TAG = DataMalfunctionService.class.getSimpleName();
    private static final float MAX_ALLOWABLE_HOURS = 0.5f;//30 minutes
    /**
     * This is a percentage of total space: free space at or below it counts as low.
     */
    private static final float MIN_STORAGE_AVAILABLE = 5f;

    /**
     * Read once when the service object is built. A null user turns every intent into a no-op.
     */
    User mUser = User.getPrimaryUser();

    MalfunctionPresenter mPresenter;

    public DataMalfunctionService() {
        super("DataMalfunctionService");
        // The presenter is built with this service for both constructor arguments.
        mPresenter = new MalfunctionPresenterImpl(this, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(mUser == null){
            return;
        }
        //report order
        mPresenter.reportOrder();

        //report unidentified hours only
        checkUnidentifiedEventsElapsedHours();
    }

    /**
     * Requests the elapsed engine hours recorded over the last 7 days for the current account and
     * the current vehicle's VIN. The limit check runs in the listener once the asynchronous
     * calculation reports its result.
     */
    private void checkUnidentifiedEventsElapsedHours( ) {
        UnidentifiedEvent.calculateElapsedEngineHoursFromLastDaysAsync(7,
                Account.getCurrentAccountId(),
                Vehicle.getCurrentVehicle().getVin(), new UnidentifiedEvent.OnCalculateElapsedEngineHoursListener() {
                    @Override
                    public void onCalculateElapsedEngineHoursDone(float elapsedEngineHours) {
                        checkIfExceedUnidentifiedHoursLimitAndCreateMalfunction(elapsedEngineHours);
                    }
                });
    }

    /**
     * Keeps the unidentified-driving diagnostic in step with the hours. Hours over 0.5 while the
     * diagnostic is clear log it with DUTY_STATUS_D. Hours of 0.5 or less while it is active log
     * DUTY_STATUS_ON. For example, 0.75 hours with the diagnostic clear logs D, and exactly 0.5 is
     * not over the limit. Any other combination changes nothing.
     */
    public void checkIfExceedUnidentifiedHoursLimitAndCreateMalfunction(float elapsedEngineHours){
        Timber.d("===> check Unidentified Hours elapsedEngineHours "+elapsedEngineHours);
        String dataRecordMalfunctionCode = String.valueOf(Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode());
        boolean dataRecordIsClear = Event.isDiagnosticClear(dataRecordMalfunctionCode);
        boolean exceedUnidentifiedHoursLimit = elapsedEngineHours > MAX_ALLOWABLE_HOURS;

        if(exceedUnidentifiedHoursLimit && dataRecordIsClear ){
            Timber.d("===> check Unidentified Hours elapsedEngineHours "+elapsedEngineHours
                    +" / dataRecordIsClear "+exceedUnidentifiedHoursLimit
                    +" / Clear Malfunction");
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction
                    .UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode());
        }
        else if(!exceedUnidentifiedHoursLimit && !dataRecordIsClear){
            Timber.d("===> check Unidentified Hours elapsedEngineHours "+elapsedEngineHours
                    +" / dataRecordIsClear "+exceedUnidentifiedHoursLimit
                    +" / Clear Malfunction");
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction
                    .UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode());
        }
    }

    /**
     * Takes free space in the app's files directory as a percentage of total: 4 GB free of 100 GB
     * gives 4, which is at or below 5 and counts as low. Low space while the malfunction is clear
     * logs DUTY_STATUS_OFF, and enough space while it is active logs DUTY_STATUS_SB. A total of
     * zero makes the ratio NaN or infinite, which never compares as low.
     */
    private void checkDataStorage(){
        File file = new File(getFilesDir().getAbsoluteFile().toString());
        long total = file.getTotalSpace();
        long free = file.getFreeSpace();
        float percLow = ((float)free/(float)total) * 100;

        String dataRecordMalfunctionCode = String.valueOf(Malfunction.DATA_RECORD_COMPLIANCE_MALFUNCTION.getCode());
        boolean dataRecordIsClear = Event.isMalfunctionClear(dataRecordMalfunctionCode);
        boolean lowFreeStorage = percLow <= MIN_STORAGE_AVAILABLE;
        Timber.d("===> checkDataStorage lowFreeStorage "+lowFreeStorage+" / dataRecordIsClear "+dataRecordIsClear);

        if(lowFreeStorage && dataRecordIsClear ){
            Timber.d("===> checkDataStorage lowFreeStorage "+lowFreeStorage+" / dataRecordIsClear "
                    +dataRecordIsClear+" / Log Malfunction");
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction
                    .DATA_RECORD_COMPLIANCE_MALFUNCTION.getCode());
        }
        else if(!lowFreeStorage && !dataRecordIsClear){
            Timber.d("===> checkDataStorage lowFreeStorage "+lowFreeStorage+" / dataRecordIsClear "
                    +dataRecordIsClear+" / Clear Malfunction");
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_SB, Malfunction
                    .DATA_RECORD_COMPLIANCE_MALFUNCTION.getCode());
        }
    }

    @Override
    public void onReportOrderSuccess() {
        Timber.d("onReportOrderSuccess");
        String lastLogin = GeneralPrefManager.getDefault(this).getString("key_last_login").getOr("");
        GeneralPrefManager.getDefault(this).getString("key_last_diagnostic").put("").commit();
        //report successful
        DutyStatus lastDiagnosticCode = Event.getLastDataTransferDiagnosticCode(null, mUser.getDriverId());
        DutyStatus lastMalfunctionCode = Event.getLastDataTransferMalfunctionCode(mUser.getDriverId());

        if(lastDiagnosticCode == DutyStatus.DUTY_STATUS_D){
            Timber.d("clear diagnostic with event code = DUTY_STATUS_ON");
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction
                    .DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT.getCode());
        }
        if(lastMalfunctionCode == DutyStatus.DUTY_STATUS_OFF){
            Timber.d("clear malfunction with event code DUTY_STATUS_SB");
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_SB, Malfunction
                    .DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode());
        }
    }

    @Override
    public void onReportOrderError() {
        Timber.d("onReportOrderError");
        //report failure
        if (Event.needToCreateDataTransferMalfunction()) {
            Timber.d("log malfunction with event code = DUTY_STATUS_OFF");
            GeneralPrefManager.getDefault(this).getString("key_last_diagnostic").put("").commit();
            mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction
                    .DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode());
        }
        else {
            String currentDate = DateUtils.getCurrentDateAsString("dd/MM/yyyy");
            String lastDiagnostic = GeneralPrefManager.getDefault(this).getString("key_last_diagnostic").getOr("");
            // The date is stored before logging, so a second failure on the same day finds a match
            // and skips.
            if(!currentDate.equals(lastDiagnostic)) {
                Timber.d("log diagnostic with event code = DUTY_STATUS_D");
                GeneralPrefManager.getDefault(this).getString("key_last_diagnostic").put(currentDate).commit();
                mPresenter.logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction
                        .DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT.getCode());
            }
        }
    }

    /**
     * Posts another reportOrder 15000 ms (15 seconds) later on the calling thread's Looper. new
     * Handler() needs the calling thread to have one.
     */
    public void scheduleNextTest() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.reportOrder();
            }
        }, 15000);
    }
}
