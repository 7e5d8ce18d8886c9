/*
 * Forwards toast, dialog and loading calls to the hosting activity, which must be a BaseActivity
 * because of the casts. Calls are dropped when isAdded() is false, so callbacks arriving
 * after detach do nothing; showDialogWithCallback then returns null.
 */
package com.pellenex.eld.base;

import android.app.AlertDialog;
import android.view.View;

public class BaseFragment extends BaseMvvmFragment {

    public void toast(String message) {
        if(isAdded())
            ((BaseActivity) getActivity()).toast(message);
    }

    public AlertDialog showDialogWithCallback(String title, String message,
                                                 String confirm, String cancel,
                                                 View.OnClickListener confirmListener,
                                                 View.OnClickListener cancelListener) {
        if(!isAdded())
            return null;
        return ((BaseActivity) getActivity()).showDialogWithCallback(title, message,
                confirm, cancel,
                confirmListener, cancelListener);
    }

    public void dismissDialog() {
        // Skip when the fragment is no longer attached to its activity
        if(isAdded())
            ((BaseActivity) getActivity()).dismissDialog();
    }

    public void toast(int resId) {
        // Skip when the fragment is no longer attached to its activity
        if(isAdded())
            ((BaseActivity) getActivity()).toast(resId);
    }

    public void onCustomLoadingStart(){
        if(isAdded())
            ((BaseActivity) getActivity()).onCustomLoadingStart();
    }

    public void onCustomLoadingFinish(){
        if(isAdded())
            ((BaseActivity) getActivity()).onCustomLoadingFinish();
    }

    /**
     * Empty hook with no behaviour here.
     */
    public void initUI(){

    }
}
