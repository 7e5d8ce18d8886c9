/*
 * Lists the duty statuses a log event can carry. Each one pairs a numeric id with two Android
 * string resource ids, a short label and a full label, and with a fixed uppercase raw name.
 * getById maps a stored numeric id back to its constant.
 */
package com.pellenex.eld.webservice.events.enums;

import com.pellenex.eld.R;

public enum DutyStatus {

    DUTY_STATUS_OFF (1, R.string.ds_off, R.string.status_off, "OFF_DUTY"),
    DUTY_STATUS_SB (2, R.string.ds_sb, R.string.status_sb, "SLEEPER_BERTH"),
    DUTY_STATUS_D (3, R.string.ds_d, R.string.status_d, "DRIVING"),
    DUTY_STATUS_ON (4, R.string.ds_on, R.string.status_on, "ON_DUTY_NOT_DRIVING"),
    DUTY_STATUS_YM (5, R.string.ds_m, R.string.status_m, "YARD_MOVES"),
    DUTY_STATUS_PU (6, R.string.ds_pu, R.string.status_pu, "PERSONAL_USE"),
    DUTY_STATUS_DEF (0, R.string.ds_def, R.string.status_def, "DEFAULT");

    /**
     * Code matched by getById. DUTY_STATUS_DEF uses 0, and the others run from 1 to 6.
     */
    int id;
    int resAbreviatted;
    int resName;
    /**
     * Text form kept apart from the Java constant name. For example, DUTY_STATUS_D carries
     * "DRIVING".
     */
    String rawName;

    private DutyStatus(int id, int abbreviation, int name, String rawName){
        this.id = id;
        this.resAbreviatted = abbreviation;
        this.resName = name;
        this.rawName = rawName;

    }

    public int getId() {
        return id;
    }

    public int getResAbreviatted() {
        return resAbreviatted;
    }

    public int getResName() {
        return resName;
    }

    public String getRawName() {
        return rawName;
    }

    /**
     * Any id outside 0 to 6 falls through the switch and returns null, so callers must check for
     * null. For example, 0 gives DUTY_STATUS_DEF and 7 gives null.
     */
    public static DutyStatus getById(int eventDutyStatusId) {
        switch (eventDutyStatusId) {
            case 1:
                return DUTY_STATUS_OFF;
            case 2:
                return DUTY_STATUS_SB;
            case 3:
                return DUTY_STATUS_D;
            case 4:
                return DUTY_STATUS_ON;
            case 5:
                return DUTY_STATUS_YM;
            case 6:
                return DUTY_STATUS_PU;
            case 0:
                return DUTY_STATUS_DEF;
        }
        return null;
    }

}
