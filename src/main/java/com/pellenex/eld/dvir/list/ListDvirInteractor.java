/*
 * Contract for fetching DVIR inspections, defect lists and the DVIR version, each reporting back
 * through an OnListDvirListener.
 */
package com.pellenex.eld.dvir.list;

import android.content.Context;

public interface ListDvirInteractor {
    void getListInspection(Context context, String userToken, String vin, OnListDvirListener listener);
    void getListDefects(String userToken, String version, OnListDvirListener listener);
    void getDvirVersion(String userToken, OnListDvirListener listener);
}
