/*
 * Names each hours-of-service rule violation the app reports, pairing a fixed uppercase string
 * with an Android string resource id for its displayed message. getByViolation converts a constant
 * of the rules package's Violation enum to the matching constant here. It does this by comparing
 * Violation.name() with the string literals in its switch, not by using the ordinal or valueOf.
 * Every constant name here carries a leading underscore, so the stored string returned by getName
 * and toString is the underscore-free form.
 */
package com.pellenex.eld.webservice.events.enums;

import com.pellenex.eld.R;
import com.pellenex.eld.rules.Violation;

public enum RuleViolation {

    /**
     * Each stored string equals the Java constant name without its leading underscore.
     * getByViolation repeats the same strings, so adding or renaming an entry means changing both
     * the constant list and the switch.
     */
    _DRIVING_CYCLE_RULE_VIOLATION("DRIVING_CYCLE_RULE_VIOLATION", R.string.driving_cycle_rule_violation),
    _DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION("DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION", R.string.driving_fourteen_window_rule_violation),
    _DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION("DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION", R.string.driving_eleven_within_fourteen_window_rule_violation),
    _DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION("DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION", R.string.driving_eight_no_break_rule_violation),
    _DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION("DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION", R.string.driving_fifteen_window_rule_violation),
    _DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION("DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION", R.string.driving_ten_within_fifteen_window_rule_violation),
    _TEN_HOUR_OFF_DUTY_TIME_VIOLATION("TEN_HOUR_OFF_DUTY_TIME_VIOLATION", R.string.ten_hour_off_duty_time_violation),
    _DEFERRAL_OFF_DUTY_TIME_VIOLATION("DEFERRAL_OFF_DUTY_TIME_VIOLATION", R.string.deferral_off_duty_time_violation),
    _DEFERRAL_DRIVING_TIME_VIOLATION("DEFERRAL_DRIVING_TIME_VIOLATION", R.string.deferral_driving_time_violation),
    _WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_VIOLATION("WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_VIOLATION", R.string.work_shift_consecutive_eigth_hour_offduty_violation),
    _WORK_SHIFT_16HOURS_VIOLATION("WORK_SHIFT_16HOURS_VIOLATION", R.string.work_shift_16hours_violation),
    _WORK_SHIFT_13HOURS_DRIVE_VIOLATION("WORK_SHIFT_13HOURS_DRIVE_VIOLATION", R.string.work_shift_13hours_drive_violation),
    _WORK_SHIFT_14HOURS_ONDUTY_VIOLATION("WORK_SHIFT_14HOURS_ONDUTY_VIOLATION", R.string.work_shift_14hours_onduty_violation),
    _WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION("WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION", R.string.window_split_sleep_berth_10hour_violation),
    _WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION("WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION", R.string.window_split_13hours_drive_violation),
    _WINDOW_SPLIT_14HOURS_ON_DUTY_VIOLATION("WINDOW_SPLIT_14HOURS_ON_DUTY_VIOLATION", R.string.window_split_14hours_on_duty_violation),
    _WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION("WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION", R.string.window_split_16hours_drive_violation),
    _WINDOW_SPLIT_SLEEP_BERTH_8HOUR_VIOLATION("WINDOW_SPLIT_SLEEP_BERTH_8HOUR_VIOLATION", R.string.window_split_sleep_berth_8hour_violation),
    _CONSECUTIVE_24H_OFF_DUTY_VIOLATION("CONSECUTIVE_24H_OFF_DUTY_VIOLATION", R.string.consecutive_24h_off_duty_violation),
    _SPLITTING_OFF_DUTY_TIME_VIOLATION("SPLITTING_OFF_DUTY_TIME_VIOLATION", R.string.splitting_off_duty_time_violation),
    _CYCLE_7DAYS_70H_VIOLATION("CYCLE_7DAYS_70H_VIOLATION", R.string.cycle_7days_70h_violation),
    _CYCLE_14DAYS_120H_VIOLATION("CYCLE_14DAYS_120H_VIOLATION", R.string.cycle_14days_120h_violation),
    _CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION("CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION", R.string.cycle_14days_120h_required_24h_rest_violation),
    /**
     * Like every other entry, the three entries ending in _60N are found only by exact,
     * case-sensitive string equality. Their stored strings must therefore stay identical,
     * character for character, to the Violation constant names.
     */
    _DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N("DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N", R.string.driving_after_work_window_18h_violation_60n),
    _SPLITTIN_DRIVING_15H_VIOLATION_60N("SPLITTIN_DRIVING_15H_VIOLATION_60N", R.string.splittin_driving_15h_violation_60n),
    _SPLITTING_8H_UNION_TWO_SLEEPER_60N("SPLITTING_8H_UNION_TWO_SLEEPER_60N", R.string.splitting_8h_union_two_sleeper_60n);

    /**
     * Distinct from the enum's own name(). For _CYCLE_7DAYS_70H_VIOLATION, name() returns
     * "_CYCLE_7DAYS_70H_VIOLATION", while this field holds "CYCLE_7DAYS_70H_VIOLATION".
     */
    private final String name;
    private final int resName;

    RuleViolation(String name, int resName) {
        this.name = name;
        this.resName = resName;
    }

    /**
     * Compares against the stored string, not the constant name, and is case-sensitive. Null
     * yields false instead of throwing. For example,
     * _WORK_SHIFT_16HOURS_VIOLATION.equalsName("WORK_SHIFT_16HOURS_VIOLATION") is true, but
     * passing "_WORK_SHIFT_16HOURS_VIOLATION" gives false.
     */
    public boolean equalsName(String otherName) {
        return otherName == null ? false : name.equals(otherName);
    }

    public String getName() {
        return name;
    }

    public int getResName() {
        return resName;
    }

    /**
     * Because this returns the stored string, concatenation and logging show the underscore-free
     * name. For the same reason, RuleViolation.valueOf(x.toString()) throws
     * IllegalArgumentException, since valueOf expects the underscored constant name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * A null violation throws NullPointerException when the switch reads its name. Each case
     * returns the constant whose stored string equals the Violation constant's name. For example,
     * Violation.CYCLE_14DAYS_120H_VIOLATION gives _CYCLE_14DAYS_120H_VIOLATION.
     */
    public static RuleViolation getByViolation(Violation violation) {
        switch (violation.name()) {
            case "DRIVING_CYCLE_RULE_VIOLATION":
                return _DRIVING_CYCLE_RULE_VIOLATION;
            case "DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION":
                return _DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION;
            case "DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION":
                return _DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION;
            case "DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION":
                return _DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION;
            case "DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION":
                return _DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION;
            case "DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION":
                return _DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION;
            case "TEN_HOUR_OFF_DUTY_TIME_VIOLATION":
                return _TEN_HOUR_OFF_DUTY_TIME_VIOLATION;
            case "DEFERRAL_OFF_DUTY_TIME_VIOLATION":
                return _DEFERRAL_OFF_DUTY_TIME_VIOLATION;
            case "DEFERRAL_DRIVING_TIME_VIOLATION":
                return _DEFERRAL_DRIVING_TIME_VIOLATION;
            case "WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_VIOLATION":
                return _WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_VIOLATION;
            case "WORK_SHIFT_16HOURS_VIOLATION":
                return _WORK_SHIFT_16HOURS_VIOLATION;
            case "WORK_SHIFT_13HOURS_DRIVE_VIOLATION":
                return _WORK_SHIFT_13HOURS_DRIVE_VIOLATION;
            case "WORK_SHIFT_14HOURS_ONDUTY_VIOLATION":
                return _WORK_SHIFT_14HOURS_ONDUTY_VIOLATION;
            case "WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION":
                return _WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION;
            case "WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION":
                return _WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION;
            case "WINDOW_SPLIT_14HOURS_ON_DUTY_VIOLATION":
                return _WINDOW_SPLIT_14HOURS_ON_DUTY_VIOLATION;
            case "WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION":
                return _WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION;
            case "WINDOW_SPLIT_SLEEP_BERTH_8HOUR_VIOLATION":
                return _WINDOW_SPLIT_SLEEP_BERTH_8HOUR_VIOLATION;
            case "CONSECUTIVE_24H_OFF_DUTY_VIOLATION":
                return _CONSECUTIVE_24H_OFF_DUTY_VIOLATION;
            case "SPLITTING_OFF_DUTY_TIME_VIOLATION":
                return _SPLITTING_OFF_DUTY_TIME_VIOLATION;
            case "CYCLE_7DAYS_70H_VIOLATION":
                return _CYCLE_7DAYS_70H_VIOLATION;
            case "CYCLE_14DAYS_120H_VIOLATION":
                return _CYCLE_14DAYS_120H_VIOLATION;
            case "CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION":
                return _CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION;
            case "DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N":
                return _DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N;
            case "SPLITTIN_DRIVING_15H_VIOLATION_60N":
                return _SPLITTIN_DRIVING_15H_VIOLATION_60N;
            case "SPLITTING_8H_UNION_TWO_SLEEPER_60N":
                return _SPLITTING_8H_UNION_TWO_SLEEPER_60N;
            // Any Violation name not listed above ends here, and the caller receives null rather
            // than an exception, so results must be null-checked before use.
            default:
                return null;
        }
    }

}
