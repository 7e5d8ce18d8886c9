/*
 * Interactor for the send-logs screen that adds only a log TAG to BaseInteractorImpl.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

import com.pellenex.eld.base.BaseInteractorImpl;

public class SendLogsInteractorImpl extends BaseInteractorImpl implements SendLogsInteractor {

    public static final String TAG = "SendLogsInteractorImpl";

    public SendLogsInteractorImpl() {
    }
}
