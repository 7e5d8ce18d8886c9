package com.pellenex.eld.authentication.dongle.access;

import com.pellenex.eld.base.BaseView;

/**
 * Activity view that is updated according to the presenter
 **/

public interface AccessDongleView extends BaseView {

}
