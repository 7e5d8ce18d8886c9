/*
 * View interface that adds nothing to BaseView's contract.
 */
package com.pellenex.eld.location.select;

import com.pellenex.eld.base.BaseView;

public interface SelectLocationView extends BaseView {

}
