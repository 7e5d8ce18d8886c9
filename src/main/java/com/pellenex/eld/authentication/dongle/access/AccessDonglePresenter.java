/*
 * Presenter contract for the access-dongle screen; it declares no methods.
 */
package com.pellenex.eld.authentication.dongle.access;

public interface AccessDonglePresenter {
}
