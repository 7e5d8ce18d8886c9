/*
 * Declares the single action a carrier screen uses to ask for its list.
 */
package com.pellenex.eld.authentication.carrier;

public interface SelectCarrierPresenter {

    void getList();
}
