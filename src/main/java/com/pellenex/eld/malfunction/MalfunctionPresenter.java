/*
 * Operations a malfunction view asks of its presenter: reporting orders, event listening, and
 * logging malfunctions.
 */
package com.pellenex.eld.malfunction;

import com.pellenex.eld.webservice.events.enums.DutyStatus;

public interface MalfunctionPresenter {

    void reportOrder();

    void initEventHelperListener();

    void stopEventHelperListener();

    void logMalfunction(DutyStatus eventTypeId, String malfunctionCode);
}
