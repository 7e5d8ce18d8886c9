/*
 * Interactor that inherits BaseInteractorImpl and adds only a TAG constant built from its class
 * name.
 */
package com.pellenex.eld.authentication.dongle.access;

import com.pellenex.eld.base.BaseInteractorImpl;

public class AccessDongleInteractorImpl extends BaseInteractorImpl implements AccessDongleInteractor {

    //region ========= CONSTANTS / FIELDS =========
    public static final String TAG = AccessDongleInteractorImpl.class.getSimpleName();
    //endregion
}
