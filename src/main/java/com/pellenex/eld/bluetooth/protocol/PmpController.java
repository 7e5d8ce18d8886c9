/*
 * Reassembles PMP frames from bytes that may arrive split across any number of feed calls.
 * mReceivedData holds the open frame between calls. When the end character arrives, the whole
 * frame is decoded and handed to the PmpDataListener given at construction. feed is synchronized
 * because every byte reads and changes that shared buffer.
 */
package com.pellenex.eld.bluetooth.protocol;

import br.com.jalnotor.protocol.pmp.Pmp;
import br.com.jalnotor.protocol.pmp.PmpDecodeException;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

public class PmpController {

    /**
     * Limit on an open frame's length; a frame that reaches it is dropped.
     */
    private static final int INPUT_BUFFER_MAX_SIZE = 1024;

    private PmpDataListener mDataListener;
    private ByteArrayOutputStream mReceivedData;

    public PmpController(PmpDataListener dataListener) {
        mDataListener = dataListener;
        mReceivedData = new ByteArrayOutputStream();
    }

    public synchronized void feed(byte[] inputBuffer) {
        for (int i = 0; i < inputBuffer.length; i++) {
            byte ch = inputBuffer[i];
            if (Pmp.isStartChar(ch)) {
                // A start character always begins a fresh frame and discards any unfinished one.
                mReceivedData.reset();
                mReceivedData.write(ch);
            } else if (Pmp.isEndChar(ch)) {
                // An end character with no open frame is ignored. Otherwise the whole frame is
                // decoded, e.g. S a b E gives [S, a, b, E].
                if (mReceivedData.size() != 0) {
                    mReceivedData.write(ch);
                    try {
                        Pmp.PmpData pmpData = Pmp.decode(mReceivedData.toByteArray());
                        mDataListener.onDataReceived(pmpData);
                    } catch (PmpDecodeException e) {
                        Timber.e(e.getMessage());
                    }
                }
                // The buffer is cleared even when decoding fails, so a bad frame never leaks into
                // the next one.
                mReceivedData.reset();
            } else {
                if (this.mReceivedData.size() >= INPUT_BUFFER_MAX_SIZE) {
                    Timber.d("Pmp Buffer Overflow");
                    mReceivedData.reset();
                } else if (this.mReceivedData.size() != 0) {
                    mReceivedData.write(ch);
                }
            }
        }
    }

}
