/*
 * Receives the outcome of loading the vehicle list, either the loaded strings or an error.
 */
package com.pellenex.eld.authentication.vehicle;

import java.util.List;

public interface OnSelectVehicleListener {

    void onListLoaded(final List<String> list);

    void onListError();

}
