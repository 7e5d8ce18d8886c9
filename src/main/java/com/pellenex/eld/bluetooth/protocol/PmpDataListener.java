/*
 * Callback receiving each PMP frame that PmpController decoded successfully.
 */
package com.pellenex.eld.bluetooth.protocol;

import br.com.jalnotor.protocol.pmp.Pmp;

public interface PmpDataListener {
    void onDataReceived(Pmp.PmpData dataReceived);
}
