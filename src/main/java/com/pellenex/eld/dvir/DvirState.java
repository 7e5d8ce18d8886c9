/*
 * Lists the DVIR lifecycle states, each with an id from 1 to 6 and a mnemonic that matches the
 * constant name. Unlike DvirFieldType, this enum has no id-to-constant lookup.
 */
package com.pellenex.eld.dvir;

public enum DvirState {

    NEW_WITHOUT_HARD_DEFECTS(1L, "NEW_WITHOUT_HARD_DEFECTS"),
    NEW_WITH_HARD_DEFECTS(2L, "NEW_WITH_HARD_DEFECTS"),
    SUPPORT_MECHANIC_FIXED(3L, "SUPPORT_MECHANIC_FIXED"),
    UNKNOWN_MECHANIC_FIXED(4L, "UNKNOWN_MECHANIC_FIXED"),

    FINISHED_NOK(5L, "FINISHED_NOK"),
    FINISHED_OK(6L, "FINISHED_OK");

    long id;
    String mnemonic;

    private DvirState(long id, String mnemonic) {
        this.id = id;
        this.mnemonic = mnemonic;
    }

    public long getId() {
        return id;
    }

    public String getMnemonic() {
        return mnemonic;
    }
}
