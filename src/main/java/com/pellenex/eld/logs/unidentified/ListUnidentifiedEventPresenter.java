/*
 * Extends the shared event presenter contract with one call that confirms or rejects a single
 * unidentified event for a user on a given date.
 */
package com.pellenex.eld.logs.unidentified;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;

public interface ListUnidentifiedEventPresenter extends EventPresenter {

    void assumeOrRejectUnidentifiedEvent(UnidentifiedEvent event, String unidentifiedState, User user, String date);
}
