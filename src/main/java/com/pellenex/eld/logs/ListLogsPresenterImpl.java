/*
 * Adapts EventPresenterImpl for the logs screen. After the base class handles a patch-transaction
 * result, this class forwards the result to the ListLogsView on the UI thread. The context must be
 * an Activity, because it is cast to one to post work to the UI thread.
 */
package com.pellenex.eld.logs;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public class ListLogsPresenterImpl extends EventPresenterImpl implements ListLogsPresenter {

    private ListLogsView view;
    private Context mContext;

    User mUser;

    public ListLogsPresenterImpl(Context context, ListLogsView view) {
        super(context, view);
        this.view = view;
        this.mContext = context;
        mUser = User.getPrimaryUser();
    }

    @Override
    public void onFetchPatchTransactionSuccess(final List<PatchTransaction> listPatchTransaction, final String transactionType) {
        super.onFetchPatchTransactionSuccess(listPatchTransaction, transactionType);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips delivery when the presenter was built without a view.
                if (view == null)
                    return;

                view.onFetchPatchTransactionSuccess(listPatchTransaction, transactionType);
            }
        });
    }

    @Override
    public void onFetchPatchTransactionError(final String message) {
        super.onFetchPatchTransactionError("");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null)
                    return;

                view.onFetchPatchTransactionError(message);
            }
        });
    }
}
