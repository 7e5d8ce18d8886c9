/*
 * Results the interactor reports from its Retrofit callbacks. onConnectionError comes in addition
 * to, and after, onInspectionsError when an inspection request fails with an I/O error or a 403 or
 * 503.
 */
package com.pellenex.eld.dvir.list;

import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;

import java.util.List;

public interface OnListDvirListener {
    void onInspectionsLoaded(ResponseInspect responseInspect);
    void onInspectionsError();
    void onDefectsLoaded(List<Defect> defectList);
    void onDefectsError();
    void onConnectionError();
}
