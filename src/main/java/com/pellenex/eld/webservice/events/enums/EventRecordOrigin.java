/*
 * Enumerates where a log event record came from, with a numeric id and an Android string resource
 * id for each label. getById turns a stored id back into its constant.
 */
package com.pellenex.eld.webservice.events.enums;

import com.pellenex.eld.R;

public enum EventRecordOrigin {

    ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD (1, R.string.event_record_origin_1),
    ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER (2, R.string.event_record_origin_2),
    ORIGIN_EDIT_REQUEST_BY_AN_AUTHENTICATED_USER (3, R.string.event_record_origin_3),
    ORIGIN_ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE (4, R.string.event_record_origin_4);

    int id;
    int resName;

    private EventRecordOrigin(int id, int name){
        this.id = id;
        this.resName = name;
    }

    public int getId() {
        return id;
    }

    public int getResName() {
        return resName;
    }

    /**
     * Ids 1 to 4 map to the four constants. Any other value, including 0, returns null.
     * RealRecordOrigin.getFromEventRecordOrigin depends on this lookup.
     */
    public static EventRecordOrigin getById(int eventRecordOriginId) {
        switch (eventRecordOriginId) {
            case 1:
                return ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD;
            case 2:
                return ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER;
            case 3:
                return ORIGIN_EDIT_REQUEST_BY_AN_AUTHENTICATED_USER;
            case 4:
                return ORIGIN_ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE;
        }
        return null;
    }

}
