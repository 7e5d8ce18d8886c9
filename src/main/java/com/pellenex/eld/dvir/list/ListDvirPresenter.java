/*
 * Entry points the activity calls to start loading inspections and defects.
 */
package com.pellenex.eld.dvir.list;

public interface ListDvirPresenter {
    void getListInspection(String userToken, String vin);
    void getListDefect(String userToken);
}
