/*
 * Lists the actions a screen can request for a DVIR inspection: create, review and finish it for a
 * VIN, and check whether the server is reachable.
 */
package com.pellenex.eld.dvir.register;

import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;

public interface RegisterDvirPresenter {

    void createInspection(String vinNumber, NewInspection inspection);

    void reviewInspection(String vinNumber, ReviewInspection inspection);

    void finishInspection(String vinNumber, FinishInspection inspection);

    void serverStatus();
}
