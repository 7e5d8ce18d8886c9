/*
 * Callbacks through which the trip details presenter flags invalid fields, reports whether the
 * save succeeded and delivers the unidentified event count.
 */
package com.pellenex.eld.authentication.trip;

import com.pellenex.eld.base.BaseView;

public interface TripDetailsView extends BaseView {

    void invalidShipping();

    void invalidTrailer(int position);

    void invalidPowerUnitNumber();

    void invalidOdometer();

    void invalidOdometerGreaterThanLimit();

    void onEldRecordDataError();

    void onEldRecordDataSuccess();

    void onUnidentifiedLogsCountDone(int count);

}
