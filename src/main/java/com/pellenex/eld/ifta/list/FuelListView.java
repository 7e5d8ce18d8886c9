/*
 * Extends BaseView with the fuel results the presenter delivers on the UI thread.
 */
package com.pellenex.eld.ifta.list;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.fuel.Fuel;

import java.util.List;

public interface FuelListView extends BaseView {

    void onFuelLoad(List<Fuel> fuelList);
    void onFuelError();
    void onArchiveError();
    void onArchiveSuccess(Fuel fuel);

}
