package com.pellenex.eld.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Text helpers: validation, case and padding, hex, and the character classes and 8-bit rotate of
 * the ELD check value.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Reads the stream to its end as UTF-8. The stream is left open for the caller to close.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** ASCII digit '0'..'9' only, as the ELD check value counts them. */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** ASCII letter A-Z or a-z only, as the ELD check value counts them. */
    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /** Rotates the low 8 bits of value left by n (0..8) bits: 0x2C by 3 gives 0x61. */
    public static int circularLeftShift(int value, int n) {
        value &= 0xFF;
        return ((value << n) | (value >>> (8 - n))) & 0xFF;
    }

    /** True when the text is neither null nor blank. */
    public static boolean isStringValid(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Pads s on the left with pad up to size characters: ("5", 2, "0") gives "05". */
    public static String leftPad(String s, int size, String pad) {
        int missing = size - s.length();
        if (missing <= 0 || pad == null || pad.isEmpty()) return s;
        StringBuilder sb = new StringBuilder();
        while (sb.length() < missing) sb.append(pad);
        return sb.substring(0, missing) + s;
    }

    /** "vinNumber" gives "Vin Number". */
    public static String camelCaseToCapitalizedWords(String s) {
        if (s == null || s.isEmpty()) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (i == 0) {
                c = Character.toUpperCase(c);
            } else if (Character.isUpperCase(c) && !Character.isUpperCase(s.charAt(i - 1)) && s.charAt(i - 1) != ' ') {
                sb.append(' ');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Upper-cases the first letter of every space-separated word: "john doe" gives "John Doe". */
    public static String toCamelCaseWords(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /** Two upper-case hex digits per byte: {1, 2} gives "0102". */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
