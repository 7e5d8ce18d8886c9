/*
 * Contract the list screen calls to request its malfunction list.
 */
package com.pellenex.eld.malfunction.list;

public interface ListMalfunctionPresenter {
    void getList();
}
