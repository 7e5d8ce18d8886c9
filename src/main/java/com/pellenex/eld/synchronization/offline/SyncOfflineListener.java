/*
 * Callback for the result of a server status check, true when the server answered.
 */
package com.pellenex.eld.synchronization.offline;

import com.pellenex.eld.events.OnEventListener;

public interface SyncOfflineListener extends OnEventListener{

    void onServerStatus(boolean isOnline);

}
