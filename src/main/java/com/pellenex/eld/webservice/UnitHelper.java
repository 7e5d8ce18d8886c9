/*
 * Static conversions between metric and imperial units, and number formatting chosen by unit
 * system. Each conversion is a single multiplication by one of the float factors, plus an offset
 * for temperature. `getDecimalFormat` builds a `DecimalFormat` whose separators follow
 * `HosRule.isImperialUnit` rather than the device locale.
 */
package com.pellenex.eld.webservice;

import com.pellenex.eld.webservice.user.HosRule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UnitHelper {

    public static final float CELSIUS_2_FAHRENHEIT = 1.8f;
    public static final float KPA_2_PSI = 0.145038f;
    public static final float KML_2_MPG = 2.352146f;
    public static final float KMS_2_MILES = 0.6213712f;
    public static final float LPH_2_GPH = 0.264172f;
    public static final float METERS_2_MILES = 0.0006213712f;
    public static final float MILES_2_KMS = 1.609344f;
    public static final float MILES_2_METERS = 1609.344f;

    public static final String PATTERN_WITHOUT_DECIMAL_PLACE = "#,###,###,###.##";
    public static final String PATTERN_WITH_DECIMAL_PLACE = "#,###,###,###.##";

    /**
     * Multiplies by 1.8, then adds 32; e.g. 100 °C gives 212 °F and -40 °C gives -40 °F.
     */
    public static float celsius2fahrenheit(float value) {
        return (value * CELSIUS_2_FAHRENHEIT) + 32;
    }

    /**
     * Km per litre to miles per US gallon; e.g. 10 km/L × 2.352146 ≈ 23.5 mpg.
     */
    public static float kml2mpg(float value) {
        return value * KML_2_MPG;
    }

    public static float kmsToMiles(float kms) {
        return kms * KMS_2_MILES;
    }

    public static float kpa2psi(float value) {
        return value * KPA_2_PSI;
    }

    public static float lph2gph(float value) {
        return value * LPH_2_GPH;
    }

    public static float metersToMiles(float meters) {
        return meters * METERS_2_MILES;
    }

    public static float mile2Km(float miles) {
        return miles * MILES_2_KMS;
    }

    public static float mile2Meters(float miles) {
        return miles * MILES_2_METERS;
    }

    /**
     * `hosRule` must be non-null. The default locale only supplies the starting symbols, because
     * both separators are then overwritten. With the given pattern, 1234567.891 prints as
     * "1,234,567.89" for imperial and as "1.234.567,89" otherwise.
     */
    public static DecimalFormat getDecimalFormat(HosRule hosRule, String pattern) {

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        if (hosRule.isImperialUnit()) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        return new DecimalFormat(pattern, symbols);
    }
}
