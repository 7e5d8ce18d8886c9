/*
 * UI-thread callbacks from the signature presenter: a loaded list or its failure, and an updated
 * User or an error message.
 */
package com.pellenex.eld.authentication.signature;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public interface SignatureView extends BaseView {

    void onListLoaded(List<String> list);

    void onListError();

    void onUpdateUserSuccess(User user);

    void onUpdateUserError(String message);
}
