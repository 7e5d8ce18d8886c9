/*
 * Lists the seven kinds of log event, each with a numeric id from 1 to 7 and an Android string
 * resource id for its display name. getById converts a stored id back to the constant.
 */
package com.pellenex.eld.webservice.events.enums;

import com.pellenex.eld.R;

public enum EventType {

    EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS (1, R.string.event_type_1),
    EVENT_TYPE_INTERMEDIATE_LOG (2, R.string.event_type_2),
    EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM (3, R.string.event_type_3),
    EVENT_TYPE_DRIVER_CERTIFICATION_RECORD (4, R.string.event_type_4),
    EVENT_TYPE_DRIVER_AUTH_ACTIVITY (5, R.string.event_type_5),
    EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY (6, R.string.event_type_6),
    EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION (7, R.string.event_type_7);

    int id;
    int resName;

    private EventType(int id, int name){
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
     * Ids map to constants in declaration order. For example, 4 gives
     * EVENT_TYPE_DRIVER_CERTIFICATION_RECORD. Any other value, such as 0 or 8, returns null, so a
     * caller reading an unknown id from stored data must handle null.
     */
    public static EventType getById(int eventTypeId) {
        switch (eventTypeId) {
            case 1:
                return EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS;
            case 2:
                return EVENT_TYPE_INTERMEDIATE_LOG;
            case 3:
                return EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM;
            case 4:
                return EVENT_TYPE_DRIVER_CERTIFICATION_RECORD;
            case 5:
                return EVENT_TYPE_DRIVER_AUTH_ACTIVITY;
            case 6:
                return EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY;
            case 7:
                return EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION;
        }
        return null;
    }

}
