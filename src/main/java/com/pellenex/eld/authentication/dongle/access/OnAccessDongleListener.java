/*
 * Listener contract that AccessDonglePresenterImpl implements; it declares no callbacks.
 */
package com.pellenex.eld.authentication.dongle.access;

public interface OnAccessDongleListener {


}
