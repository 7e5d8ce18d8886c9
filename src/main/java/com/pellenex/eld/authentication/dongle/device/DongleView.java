/*
 * Screen-side callbacks for dongle results, added to BaseView's progress and connection methods.
 */
package com.pellenex.eld.authentication.dongle.device;

import com.pellenex.eld.base.BaseView;

public interface DongleView extends BaseView {
    void invalidDongle();
    void onDongleConnectSuccess();
    void onDongleConnectError(String errorMessage);

}
