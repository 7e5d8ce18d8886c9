/*
 * Lists the DVIR field types, each paired with a numeric id from 1 to 13 and a mnemonic that
 * spells out the constant's own name. getDvirFieldId maps an incoming int id back to its constant.
 */
package com.pellenex.eld.dvir;

public enum DvirFieldType {

    // Common types
    DVIR_TRACTOR_NUMBER_VARCHAR(1L, "DVIR_TRACTOR_NUMBER_VARCHAR"),
    DVIR_TRACTOR_ODOMETER_INT(2L, "DVIR_TRACTOR_ODOMETER_INT"),
    DVIR_TRACTOR_DEFECT_BOOLEAN(3L, "DVIR_TRACTOR_DEFECT_BOOLEAN"),
    DVIR_TRAILER_NUMBER_VARCHAR(4L, "DVIR_TRAILER_NUMBER_VARCHAR"),
    DVIR_TRAILER_DEFECT_BOOLEAN(5L, "DVIR_TRAILER_DEFECT_BOOLEAN"),
    DVIR_INSPECTOR_REMARKS_VARCHAR(6L, "DVIR_INSPECTOR_REMARKS_VARCHAR"),
    DVIR_INSPECTOR_OPINION_BOOLEAN(7L, "DVIR_INSPECTOR_OPINION_BOOLEAN"),
    DVIR_PRE_POS_BOOLEAN(8L, "DVIR_PRE_POS_BOOLEAN"),
    DVIR_COMMON_VARCHAR(9L, "DVIR_COMMON_VARCHAR"),
    DVIR_COMMON_DATETIME(10L, "DVIR_COMMON_DATETIME"),
    DVIR_IMAGE_SIGNATURE(11L, "DVIR_IMAGE_SIGNATURE"),
    DVIR_SYSTEM_SIGNATURE(12L, "DVIR_SYSTEM_SIGNATURE"),
    DVIR_LOCATION_VARCHAR(13L, "DVIR_LOCATION_VARCHAR");

    public long id;
    public String mnemonic;

    private DvirFieldType(long id, String mnemonic) {
        this.id = id;
        this.mnemonic = mnemonic;
    }

    /**
     * The lookup takes an int, although ids are stored as long. For example, 11 returns
     * DVIR_IMAGE_SIGNATURE, while 0, 14 or any negative id reaches the default branch and returns
     * null, so callers must check for null.
     */
    public static DvirFieldType getDvirFieldId(int id) {
        // Every case must match a constructor id above; a new constant needs a new case here, or
        // its id resolves to null.
        switch (id) {
            case 1:
                return DVIR_TRACTOR_NUMBER_VARCHAR;
            case 2:
                return DVIR_TRACTOR_ODOMETER_INT;
            case 3:
                return DVIR_TRACTOR_DEFECT_BOOLEAN;
            case 4:
                return DVIR_TRAILER_NUMBER_VARCHAR;
            case 5:
                return DVIR_TRAILER_DEFECT_BOOLEAN;
            case 6:
                return DVIR_INSPECTOR_REMARKS_VARCHAR;
            case 7:
                return DVIR_INSPECTOR_OPINION_BOOLEAN;
            case 8:
                return DVIR_PRE_POS_BOOLEAN;
            case 9:
                return DVIR_COMMON_VARCHAR;
            case 10:
                return DVIR_COMMON_DATETIME;
            case 11:
                return DVIR_IMAGE_SIGNATURE;
            case 12:
                return DVIR_SYSTEM_SIGNATURE;
            case 13:
                return DVIR_LOCATION_VARCHAR;
            default:
                return null;
        }

    }

    public long getId() {
        return id;
    }

    public String getMnemonic() {
        return mnemonic;
    }
}
