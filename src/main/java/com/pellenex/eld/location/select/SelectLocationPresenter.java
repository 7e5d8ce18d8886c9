/*
 * Presenter interface with no methods, implemented by SelectLocationPresenterImpl.
 */
package com.pellenex.eld.location.select;

public interface SelectLocationPresenter {

}
