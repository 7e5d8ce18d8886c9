/*
 * Presenter type that adds no members to EventPresenter.
 */
package com.pellenex.eld.logs.edit;

import com.pellenex.eld.events.EventPresenter;

public interface DriverCarrierEditPresenter extends EventPresenter {

}
