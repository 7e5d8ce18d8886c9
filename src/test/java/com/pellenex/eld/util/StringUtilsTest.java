/*
 * Pins down the string helpers: the 8-bit rotation behind the check value, ASCII-only character
 * tests, padding, hex and word casing, e-mail and blank checks, and reading a UTF-8 stream.
 */
package com.pellenex.eld.util;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

    @Test
    public void eldCheckValueParts() throws Exception {
        // Sum 300 -> low byte 0x2C -> rotate left 3 -> 0x61 -> xor 0xC3 -> "A2", as Event does it.
        int v = StringUtils.circularLeftShift(300 & 0xFF, 3);
        assertEquals(0x61, v);
        // The byte cast makes 0xA2 negative, but %X prints a negative Byte as its unsigned value,
        // so it still reads A2.
        assertEquals("A2", String.format("%02X", (byte) ((v ^ 0xC3) & 0xFF)));
        // The rotation stays within 8 bits: shifting 0x81 left by one carries its top bit round to
        // bit 0, giving 0x03.
        assertEquals(0x03, StringUtils.circularLeftShift(0x81, 1));
        assertEquals(0xFF, StringUtils.circularLeftShift(0xFF, 5));

        assertTrue(StringUtils.isDigit('0') && StringUtils.isDigit('9'));
        assertFalse(StringUtils.isDigit('.') || StringUtils.isDigit('-') || StringUtils.isDigit('A'));
        assertTrue(StringUtils.isLetter('X') && StringUtils.isLetter('a') && StringUtils.isLetter('Z'));
        // Only ASCII letters count: an accented letter fails, as does the bracket just after Z.
        assertFalse(StringUtils.isLetter('5') || StringUtils.isLetter(' ') || StringUtils.isLetter('é') || StringUtils.isLetter('['));
    }

    @Test
    public void textHelpers() throws Exception {
        assertEquals("05", StringUtils.leftPad("5", 2, "0"));
        assertEquals("123", StringUtils.leftPad("123", 2, "0"));
        // A longer pad is repeated: two copies of ab plus x make five characters, and a string
        // already wider is left as it is.
        assertEquals("ababx", StringUtils.leftPad("x", 5, "ab"));

        assertEquals("0102AB", StringUtils.toHexString(new byte[]{1, 2, (byte) 0xAB}));
        assertEquals("John  Doe Jr", StringUtils.toCamelCaseWords("john  doe jr"));
        assertEquals("Vin Number", StringUtils.camelCaseToCapitalizedWords("vinNumber"));
        assertEquals("Date Time Event", StringUtils.camelCaseToCapitalizedWords("dateTimeEvent"));

        assertTrue(StringUtils.isEmailValid("driver.one@fleet-co.com"));
        assertFalse(StringUtils.isEmailValid("driver@fleet"));
        assertFalse(StringUtils.isEmailValid("driver fleet@co.com"));
        assertFalse(StringUtils.isEmailValid(null));

        assertTrue(StringUtils.isStringValid("a"));
        assertFalse(StringUtils.isStringValid("  "));
        assertFalse(StringUtils.isStringValid(null));

        assertEquals("çà\nb", StringUtils.convertStreamToString(new ByteArrayInputStream("çà\nb".getBytes("UTF-8"))));
    }
}
