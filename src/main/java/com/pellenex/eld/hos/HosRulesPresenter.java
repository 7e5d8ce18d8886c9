package com.pellenex.eld.hos;

/**
 * Presenter to be used by HosRulesActivities.
 */

public interface HosRulesPresenter {
    /**
     * Shows progress and then starts loading.
     */
    void getList();
}
