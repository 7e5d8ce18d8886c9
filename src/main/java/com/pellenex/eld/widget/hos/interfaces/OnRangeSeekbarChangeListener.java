/*
 * Callback that receives the range ends and duration as text.
 */
package com.pellenex.eld.widget.hos.interfaces;

public interface OnRangeSeekbarChangeListener
{

    void valueChanged(String minValue, String maxValue);

    void onDurationChanged(String duration);
}
