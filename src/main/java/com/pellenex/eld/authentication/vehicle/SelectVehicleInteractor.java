/*
 * Defines loading the vehicle list with the result reported to an OnSelectVehicleListener.
 */
package com.pellenex.eld.authentication.vehicle;

public interface SelectVehicleInteractor {

    void getList(OnSelectVehicleListener listener);

}
