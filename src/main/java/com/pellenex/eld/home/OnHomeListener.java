/*
 * Home-screen listener type that adds nothing to OnEventListener.
 */
package com.pellenex.eld.home;

import com.pellenex.eld.events.OnEventListener;

public interface OnHomeListener extends OnEventListener {

}
