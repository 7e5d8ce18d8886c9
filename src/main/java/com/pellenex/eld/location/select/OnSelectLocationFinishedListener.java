/*
 * Interface with no methods, implemented by the location selection presenter.
 */
package com.pellenex.eld.location.select;

public interface OnSelectLocationFinishedListener {

}
