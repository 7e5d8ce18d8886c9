/*
 * Extends the event interactor contract with a server reachability check reported to a
 * SyncOfflineListener.
 */
package com.pellenex.eld.synchronization.offline;

import com.pellenex.eld.events.EventInteractor;

public interface SyncOfflineInteractor extends EventInteractor {

    void serverStatus(SyncOfflineListener listener);

}
