/*
 * Presenter contract with no methods, implemented by SendLogsPresenterImpl.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

public interface SendLogsPresenter {

}
