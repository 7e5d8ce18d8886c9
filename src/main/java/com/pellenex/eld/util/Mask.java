package com.pellenex.eld.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Input masks for EditText fields.
 */
public class Mask {

    /**
     * Amount with two decimals typed from the right: the digits 1, 2, 3 give "0.01", "0.12",
     * "1.23". The text stays parseable by Double.parseDouble; no digits leave it empty.
     */
    public static TextWatcher amount(final EditText editText) {
        return new TextWatcher() {
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                String digits = s.toString().replaceAll("[^0-9]", "");
                String masked = digits.isEmpty() ? "" : new BigDecimal(digits).movePointLeft(2).toPlainString();
                if (masked.equals(s.toString())) return;
                updating = true;
                editText.setText(masked);
                editText.setSelection(masked.length());
                updating = false;
            }
        };
    }
}
