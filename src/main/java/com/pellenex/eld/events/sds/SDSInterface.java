/*
 * Screen callbacks SDSHelper uses to run, check and dismiss the continue PU/YM dialog.
 */
package com.pellenex.eld.events.sds;

public interface SDSInterface {
    void handleYmPuOnEngineActivity();
    boolean isDialogContinuePuYmVisible();
    void dismissDialogContinuePuYmVisible();
}
