/*
 * Vehicle selection screen callbacks for list results and list errors, on top of BaseView.
 */
package com.pellenex.eld.authentication.vehicle;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public interface SelectVehicleView extends BaseView {

    void onListLoaded(List<String> list);

    void onListError();
}
