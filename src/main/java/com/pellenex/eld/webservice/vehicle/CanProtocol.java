/*
 * Lists the CAN and OBD protocols a vehicle link can report. Each protocol has a numeric id, a
 * string resource for its display name and a flag telling whether an odometer reading comes with
 * it. getById maps a numeric id back to its constant.
 */
package com.pellenex.eld.webservice.vehicle;

import com.pellenex.eld.R;

/**
 * CAN protocol definitions
 */
public enum CanProtocol {
    NOT_AVAILABLE(0, R.string.can_not_available, false),
    UNIDENTIFIED(1, R.string.can_unidentified, false),
    J1939(2, R.string.can_j1939_29_250, true),
    ISO_15765(3, R.string.obd_iso_15765_11_250, false),
    J1708(4, R.string.can_j1708, true),
    J1939_29_500(5, R.string.can_j1939_29_500, true),
    ISO15765_29_250(6, R.string.obd_iso_15765_29_250, false),
    ISO15765_11_500(7, R.string.obd_iso_15765_11_500, false),
    ISO15765_29_500(8, R.string.obd_iso_15765_29_500, false);

    //
    // Members
    //
    public int id;

    public int resNameId;

    /**
     * True only for J1939, J1708 and J1939_29_500; every other protocol here is built with false.
     */
    public boolean odometerIsPresent;

    //
    // Constructor
    //
    CanProtocol(int id, int resId, boolean hasOdometer) {
        this.id = id;
        this.resNameId = resId;
        this.odometerIsPresent = hasOdometer;
    }

    public static CanProtocol getById(int id) {
        switch (id) {
            case 0:
                return NOT_AVAILABLE;
            case 1:
                return UNIDENTIFIED;
            case 2:
                return J1939;
            case 3:
                return ISO_15765;
            case 4:
                return J1708;
            case 5:
                return J1939_29_500;
            case 6:
                return ISO15765_29_250;
            case 7:
                return ISO15765_11_500;
            case 8:
                return ISO15765_29_500;
        }
        // Any id outside 0 to 8, such as -1 or 9, falls back to UNIDENTIFIED, so this method never
        // returns null.
        return UNIDENTIFIED;
    }
}
