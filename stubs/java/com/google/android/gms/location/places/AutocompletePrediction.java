// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (the Places SDK is not
// served): one suggestion for typed text, a city as primary text and its state and country as
// secondary text. A given style marks the part of the text that matches what was typed.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

public class AutocompletePrediction implements Freezable<AutocompletePrediction> {

    private final String placeId, primary, secondary, typed;

    AutocompletePrediction(String placeId, String primary, String secondary, String typed) {
        this.placeId = placeId;
        this.primary = primary;
        this.secondary = secondary;
        this.typed = typed;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mark(primary, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return mark(secondary, matchStyle);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mark(primary + ", " + secondary, matchStyle);
    }

    private CharSequence mark(String text, CharacterStyle style) {
        int at = text.toLowerCase().indexOf(typed.toLowerCase());
        if (style == null || typed.isEmpty() || at < 0) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        marked.setSpan(CharacterStyle.wrap(style), at, at + typed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
