/*
 * Declares the register operations: create an inspection for a log, review or finish one by
 * inspection id, and query server status. Each reports its result through an
 * OnRegisterDvirListener.
 */
package com.pellenex.eld.dvir.register;

import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;

public interface RegisterDvirInteractor {
    void createInspection(String logId, NewInspection inspection, OnRegisterDvirListener listener);

    void reviewInspection(String inspectionId, ReviewInspection inspection, OnRegisterDvirListener listener);

    void finishInspection(String inspectionId, FinishInspection inspection, OnRegisterDvirListener listener);

    void serverStatus(OnRegisterDvirListener listener);
}
