package com.pellenex.eld.webservice.tracking;

/**
 * Position source reported by the dongle (additional information 0x16), with the names the
 * library's CanVar shows for the same values.
 */
public enum GpsInfoSource {
    NO_GPS("No GPS"),
    INTERNAL("Internal GPS"),
    EXTERNAL("External GPS");

    private final String name;

    GpsInfoSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an index the dongle does not define.
     */
    public static GpsInfoSource getByIndex(int index) {
        return index >= 0 && index < values().length ? values()[index] : null;
    }
}
