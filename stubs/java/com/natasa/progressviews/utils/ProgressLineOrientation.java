// Stand-in for com.natasa.progressviews.utils.ProgressLineOrientation (the progressviews library is
// not served): the direction in which a LineProgressBar fills.
package com.natasa.progressviews.utils;

public enum ProgressLineOrientation {
    HORIZONTAL, VERTICAL
}
