/*
 * Interactor contract with no methods, implemented by SendLogsInteractorImpl.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

public interface SendLogsInteractor {
}
