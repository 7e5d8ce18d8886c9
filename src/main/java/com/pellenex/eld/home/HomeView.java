/*
 * Callbacks the home presenter uses to tell the screen about certification invalidation, log
 * refresh, created events and dongle events.
 */
package com.pellenex.eld.home;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.Event;

public interface HomeView extends BaseView {

    void onCertificationInvalidated();

    void onLogsUpdated();

    void onCreateEventSuccess(Event event);

    void onCreateEventError();

    void onDongleNewEvent(EventWithAIMessage event);
}
