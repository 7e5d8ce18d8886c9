package com.pellenex.eld.widget;

import android.support.design.widget.Snackbar;

/**
 * Gives a snackbar the background of its kind: blue for information, red for alerts.
 */
public class ColoredSnackbar {

    private static final int INFO = 0xFF1976D2;
    private static final int ALERT = 0xFFD32F2F;

    public static Snackbar info(Snackbar snackbar) {
        return colored(snackbar, INFO);
    }

    public static Snackbar alert(Snackbar snackbar) {
        return colored(snackbar, ALERT);
    }

    private static Snackbar colored(Snackbar snackbar, int color) {
        snackbar.getView().setBackgroundColor(color);
        return snackbar;
    }
}
