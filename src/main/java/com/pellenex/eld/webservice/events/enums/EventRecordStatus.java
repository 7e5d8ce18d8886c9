/*
 * Enumerates the active and inactive states of an event record, each with a numeric id from 1 to 4
 * and an Android string resource id for its label. Unlike the sibling enums, it offers no lookup
 * from id to constant.
 */
package com.pellenex.eld.webservice.events.enums;

import com.pellenex.eld.R;

public enum EventRecordStatus {

    EVENT_RECORD_ACTIVE (1, R.string.event_record_active),
    EVENT_RECORD_INACTIVE_CHANGE (2, R.string.event_record_inactive_change),
    EVENT_RECORD_INACTIVE_CHANGE_REQUESTED (3, R.string.event_record_inactive_requested),
    EVENT_RECORD_INACTIVE_CHANGE_REJECTED (4, R.string.event_record_inactive_rejected);

    int id;
    int resName;

    private EventRecordStatus(int id, int name){
        this.id = id;
        this.resName = name;
    }

    public int getId() {
        return id;
    }

    public int getResName() {
        return resName;
    }

}
