/*
 * Empty interface, implemented by EditEventPresenterImpl; it declares no methods.
 */
package com.pellenex.eld.logs.previous.events.list.editEvent;

public interface OnEditEventListener {
}
