/*
 * Classifies how a record was actually produced, using ids 0 to 2. getById uses the numeric id
 * when it has one. Only when that id is null does it derive the origin from an EventRecordOrigin
 * id passed as a string.
 */
package com.pellenex.eld.webservice.events.enums;

public enum RealRecordOrigin {

    ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD (0),
    ORIGIN_AUTOMATICALLY_RECORDED_BY_APP (1),
    ORIGIN_MANUALLY_RECORDED_BY_USER (2);

    int id;

    private RealRecordOrigin(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * A non-null id outside 0 to 2 returns null and never looks at eventRecordOrigin.
     */
    public static RealRecordOrigin getById(Integer recordOriginId, String eventRecordOrigin) {
        if (recordOriginId == null) {
            return getFromEventRecordOrigin(eventRecordOrigin);
        }
        switch (recordOriginId) {
            case 0:
                return ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD;
            case 1:
                return ORIGIN_AUTOMATICALLY_RECORDED_BY_APP;
            case 2:
                return ORIGIN_MANUALLY_RECORDED_BY_USER;
        }
        return null;
    }

    public static RealRecordOrigin getFromEventRecordOrigin(String eventRecordOrigin) {
        // The string must parse as an int, or NumberFormatException is thrown. Origins 1 and 4
        // count as automatic. Origins 2 and 3, and any unknown number such as 9, become
        // ORIGIN_MANUALLY_RECORDED_BY_USER, because getById returns null for 9 and null matches
        // neither comparison.
        EventRecordOrigin eventRecordOrigin1 = EventRecordOrigin.getById(Integer.parseInt(eventRecordOrigin));
        if (eventRecordOrigin1 == EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD ||
                eventRecordOrigin1 == EventRecordOrigin.ORIGIN_ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE) {
            return ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD;
        }
        return ORIGIN_MANUALLY_RECORDED_BY_USER;
    }

}
