/*
 * Declares no methods of its own. It only gives certification listeners a type of their own under
 * OnEventListener.
 */
package com.pellenex.eld.logs.previous.events.certify;

import com.pellenex.eld.events.OnEventListener;

public interface OnCertificationListener extends OnEventListener {
}
