/*
 * Callback for LogTracker; onLogAdd receives each fully formatted line right after it is stored.
 */
package br.com.jalnotor.pnd.commlib.log;

public interface LogTrackerListener {
    void onLogAdd(String event);
}
