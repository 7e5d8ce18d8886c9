/*
 * Empty marker interface, implemented by the add-status presenter.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

public interface OnAddNewStatusListener {

}
