/*
 * Screen contract for the malfunction list, adding list result and error callbacks to BaseView.
 */
package com.pellenex.eld.malfunction.list;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public interface ListMalfunctionView extends BaseView {
    void onListLoaded(List<String> list);
    void onListError();
}
