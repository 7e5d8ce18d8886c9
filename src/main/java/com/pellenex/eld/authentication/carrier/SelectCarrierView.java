/*
 * Screen contract: BaseView progress handling plus callbacks for a loaded or failed string list.
 */
package com.pellenex.eld.authentication.carrier;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public interface SelectCarrierView extends BaseView{

    void onListLoaded(List<String> list);

    void onListError();
}
