/*
 * Enumerates two hours-of-service rule sets, each carrying a stable numeric index, a name string
 * and flag drawable resource, whether imperial units apply, and a DOT inspection day count.
 */
package com.pellenex.eld.webservice.user;

import com.pellenex.eld.R;

public enum  HosRule {
    HOS_US(0, R.string.hos_rules_us, R.drawable.ic_us_flag, true, 7),
    HOS_CA(1, R.string.hos_rules_ca, R.drawable.ic_ca_flag, false, 13);

    int index;
    int resName;
    int resDrawable;
    boolean imperialUnit;
    int dotInspectionDays;

    HosRule(int index, int resName, int resDrawable, boolean imperialUnit, int dotInspectionDays) {
        this.index = index;
        this.resName = resName;
        this.resDrawable = resDrawable;
        this.imperialUnit = imperialUnit;
        this.dotInspectionDays = dotInspectionDays;
    }

    public int getIndex() {
        return index;
    }

    public int getResName() {
        return resName;
    }

    public int getResDrawable() {
        return resDrawable;
    }

    public boolean isImperialUnit() {
        return imperialUnit;
    }

    public int getDotInspectionDays() {
        return dotInspectionDays;
    }

    /**
     * Maps 0 and 1 back to the constants whose index holds those values; any other index returns
     * null, so callers must check. A new constant needs its own case here, as the switch does not
     * read the index fields.
     */
    public static HosRule getByIndex(int index) {
        switch (index) {
            case 0:
                return HOS_US;
            case 1:
                return HOS_CA;
        }

        return null;
    }
}
