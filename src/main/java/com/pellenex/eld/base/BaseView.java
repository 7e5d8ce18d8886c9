package com.pellenex.eld.base;

/**
 * Contract every MVP view fulfils: progress display and the two common failure callbacks.
 */
public interface BaseView {

    /**
     * How a screen shows work in progress: a blocking dialog, an inline view, or the swipe-refresh
     * spinner.
     */
    enum ProgressType { PROGRESS_DIALOG, PROGRESS_VIEW, PROGRESS_SWIPE }

    /**
     * @param type may be null when the caller leaves the choice to the view
     */
    void showProgress(ProgressType type);

    void hideProgress();

    void onConnectionFailed();

    /**
     * The server refused the credentials or token. Views without a sign-in to redo ignore it.
     */
    default void onAuthError() {
    }
}
