/*
 * Checks that the amount mask fills an EditText from the right with two decimals. Each digit
 * shifts the earlier ones left, so "1" shows 0.01 and "1234" reads as 12.34. Clearing the field
 * leaves it empty rather than formatted.
 */
package com.pellenex.eld.util;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaskTest {

    @Test
    public void amountTypesTwoDecimalsFromTheRight() {
        EditText qty = new EditText(RuntimeEnvironment.getApplication());
        qty.addTextChangedListener(Mask.amount(qty));
        qty.setText("1");
        assertEquals("0.01", qty.getText().toString());
        qty.append("2");
        qty.append("3");
        assertEquals("1.23", qty.getText().toString());
        qty.append("4");
        // The text is parsed as a number with zero tolerance, so the check requires exactly 12.34
        // without fixing how the text is written.
        assertEquals(12.34, Double.parseDouble(qty.getText().toString()), 0);
        qty.setText("");
        assertEquals("", qty.getText().toString());
    }
}
