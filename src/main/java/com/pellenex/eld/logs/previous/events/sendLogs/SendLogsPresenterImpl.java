/*
 * Presenter that keeps the SendLogsView, a Context and its own SendLogsInteractorImpl; neither
 * interface it implements declares a method.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

import android.content.Context;

public class SendLogsPresenterImpl implements SendLogsPresenter, OnSendLogsListener {

    private SendLogsView view;
    private SendLogsInteractor interactor;
    private Context context;

    public SendLogsPresenterImpl(Context context, SendLogsView view) {
        this.view = view;
        // Each presenter builds a fresh interactor instead of receiving one.
        this.interactor = new SendLogsInteractorImpl();
        this.context = context;
    }
}
