/*
 * Callback that receives the address resolved from coordinates, or null when none could be
 * obtained.
 */
package com.pellenex.eld.location.utils.fetch;

import com.pellenex.eld.webservice.location.LocationAddress;

public interface OnLocationListener {

	void onLocationAddressLoaded(LocationAddress locationAddress);
}
