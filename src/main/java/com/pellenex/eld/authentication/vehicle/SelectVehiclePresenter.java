/*
 * Declares a single call that starts loading the vehicle list.
 */
package com.pellenex.eld.authentication.vehicle;

public interface SelectVehiclePresenter {

    void getList();
}
