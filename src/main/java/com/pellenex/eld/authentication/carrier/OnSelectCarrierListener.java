/*
 * Callback pair that reports either a loaded list of strings or a failure.
 */
package com.pellenex.eld.authentication.carrier;

import java.util.List;

public interface OnSelectCarrierListener {

    void onListLoaded(List<String> list);
    void onListError();
}
