package com.pellenex.eld.events.intermediate;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.user.User;

/**
 * Presenter implemented by the items responsible for an Intermediate Event
 * Creates a contract between view and modal
 */
public interface IntermediateEventPresenter extends EventPresenter {

    /**
     * Starts listening for event callbacks; each call must be paired with stopActivity.
     */
    void startActivity();

    void stopActivity();

    /**
     * The login flag picks the direction; the logout flag is passed through unchanged.
     */
    void driverLoginLogout(User user, boolean isLogingIn, boolean shouldLogout);
}
