package com.pellenex.eld.hos;

/**
 * Interactor to be used in HosRulesActivities.
 */


public interface HosRulesInteractor {
    /**
     * Reports the result through listener, possibly on another thread.
     */
    void getList(final OnHosRulesListener listener);
}
