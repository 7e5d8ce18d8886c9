package com.pellenex.eld.hos;

import com.pellenex.eld.base.BaseView;

import java.util.List;

/**
 * View to be used by the presenter in hos rules activities.
 */

public interface HosRulesView extends BaseView {
    /**
     * Called on the UI thread by the presenter.
     */
    void onListLoaded(List<String> list);

    void onListError();
}
