/*
 * Interactor that adds only a tag constant to its base class.
 */
package com.pellenex.eld.location.select;

import com.pellenex.eld.base.BaseInteractorImpl;

public class SelectLocationInteractorImpl extends BaseInteractorImpl implements SelectLocationInteractor {

    public static final String TAG = "SelectLocationInteractorImpl";

}
