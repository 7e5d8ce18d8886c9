/*
 * Callbacks the presenter delivers to the list screen on the UI thread; the progress and
 * connection-failure calls the presenter also makes come from BaseView.
 */
package com.pellenex.eld.dvir.list;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;

import java.util.List;

public interface ListDvirView extends BaseView {
    void onInspectionsLoaded(ResponseInspect responseInspect);
    void onInspectionsError();
    void onDefectsLoaded(List<Defect> defectList);
    void onDefectsError();
}
