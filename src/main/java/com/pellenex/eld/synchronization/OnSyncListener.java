/*
 * Callback pair through which a sync run reports success or error.
 */
package com.pellenex.eld.synchronization;

public interface OnSyncListener {

    void onSyncSuccess();

    void onSyncError();
}
