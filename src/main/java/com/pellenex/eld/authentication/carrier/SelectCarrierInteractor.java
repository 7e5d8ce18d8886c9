/*
 * Declares the request that fetches carrier names and reports them through an
 * OnSelectCarrierListener.
 */
package com.pellenex.eld.authentication.carrier;

public interface SelectCarrierInteractor {

    void getList(OnSelectCarrierListener listener);
}
