/*
 * Callback pair through which a list load reports its strings or a failure.
 */
package com.pellenex.eld.authentication.dongle.scan;

import java.util.List;

public interface OnScanListener {
    void onListLoaded(List<String> list);
    void onListError();
}
