package com.pellenex.eld.events.intermediate;

import com.pellenex.eld.events.OnEventListener;

/**
 * Listener implemented by the items which we're going to update our UI on any Intermediate Event
 */
public interface IntermediateEventListener extends OnEventListener {

}
