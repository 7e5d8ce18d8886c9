/*
 * Callback that receives the final range ends as ints.
 */
package com.pellenex.eld.widget.hos.interfaces;

public interface OnRangeSeekbarFinalValueListener
{
    public void finalValue(int minValue, int maxValue);
}
