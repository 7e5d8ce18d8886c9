/*
 * View contract that adds list-result and list-failure callbacks to BaseView.
 */
package com.pellenex.eld.authentication.dongle.scan;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public interface ScanView extends BaseView {

    void onListLoaded(List<String> list);
    void onListError();
}
