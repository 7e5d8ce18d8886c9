/*
 * Maps device protocol events to tracking type labels, and each constant holds its label string
 * for getType. getByEventIndex switches on the event index. Most indices map to one constant,
 * while the no-event index picks REGULAR or SLEEP from the truck's power state. A Bluetooth
 * disconnection is refined by getDisconnectionReason from its data, and any other index yields
 * REGULAR.
 */
package com.pellenex.eld.webservice.tracking;

import br.com.jalnotor.protocol.open.app.Event;

import com.pellenex.eld.home.telemetry.TruckData;

public enum TrackingType {
    /**
     * Some labels differ from constant names: REGULAR carries TRK_Reg and
     * TRK_BT_DISCONNECTED_BY_TIMEOUT carries TRK_BT_DISC_BYTIMEOUT, so callers need getType rather
     * than name().
     */
    REGULAR("TRK_Reg"),
    SLEEP("TRK_SLEEP"),

    TRK_MOV_START("TRK_MOV_START"),
    TRK_MOV_STOP("TRK_MOV_STOP"),

    TRK_IGN_OFF("TRK_IGN_OFF"),
    TRK_IGN_ON("TRK_IGN_ON"),

    TRK_DEVICE_ON("TRK_DEVICE_ON"),

    TRK_BT_CONNECTED("TRK_BT_CONNECTED"),
    TRK_BT_DISCONNECTED_BY_TIMEOUT("TRK_BT_DISC_BYTIMEOUT"),
    TRK_BT_DISCONNECTED_BY_APP("TRK_BT_DISC_BYAPP"),
    TRK_BT_DISCONNECTED_BY_DONGLE("TRK_BT_DISC_BYDONGLE"),
    TRK_BT_DISCONNECTED_BY_UNKNOWN("TRK_BT_DISC_UNKNOWN"),

    TRK_BT_ODOMETER_CONFIG("TRK_BT_ODO_CONFIG");

    private static final short EVENT_INDEX_IGNITION_ON = 0x11;
    private static final short EVENT_INDEX_IGNITION_OFF = 0x12;
    private static final short EVENT_INDEX_MOVING_STOP = 0x55;
    private static final short EVENT_INDEX_MOVING_START = 0x54;
    private static final short EVENT_INDEX_BLUETOOTH_DISCONNECTED = 0x6c;
    private static final short EVENT_INDEX_BLUETOOTH_CONNECTED = 0x6b;
    private static final short EVENT_INDEX_DEVICE_POWER_ON = 0x200;

    /**
     * Public, unlike the other indices, so code outside the enum can compare event indices against
     * it.
     */
    public static final short EVENT_INDEX_ODOMETER_CONFIGURATION = 0x3a;

    /**
     * Reason codes compared with the first byte of a disconnection event's data.
     */
    private static final short DISCONNECTED_BY_TIMEOUT = 0x08;
    private static final short DISCONNECTED_BY_APP = 0x13;
    private static final short DISCONNECTED_BY_DONGLE = 0x16;

    String type;

    TrackingType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static TrackingType getByEventIndex(Event event) {
        switch (event.getEventIndex()) {
            case EVENT_INDEX_IGNITION_OFF:
                return TRK_IGN_OFF;
            case EVENT_INDEX_IGNITION_ON:
                return TRK_IGN_ON;
            case EVENT_INDEX_DEVICE_POWER_ON:
                return TRK_DEVICE_ON;
            case EVENT_INDEX_ODOMETER_CONFIGURATION:
                return TRK_BT_ODOMETER_CONFIG;
            // Reads TruckData's shared instance at call time, so the same event yields REGULAR
            // while the vehicle is powered and SLEEP otherwise.
            case Event.EVENT_INDEX_NO_EVENT:
                if (TruckData.getInstance().isVehiclePowered()) {
                    return REGULAR;
                }
                return SLEEP;
            case EVENT_INDEX_MOVING_START:
                return TRK_MOV_START;
            case EVENT_INDEX_MOVING_STOP:
                return TRK_MOV_STOP;
            case EVENT_INDEX_BLUETOOTH_CONNECTED:
                return TRK_BT_CONNECTED;
            case EVENT_INDEX_BLUETOOTH_DISCONNECTED:
                return getDisconnectionReason(event.getEventData());
            default:
                return REGULAR;
        }
    }

    /**
     * Example: data whose first byte equals DISCONNECTED_BY_DONGLE gives
     * TRK_BT_DISCONNECTED_BY_DONGLE, whose label is TRK_BT_DISC_BYDONGLE.
     */
    private static TrackingType getDisconnectionReason(byte[] eventData) {
        // Empty data has no reason byte, so it maps to the unknown type instead of indexing past
        // the end.
        if (eventData.length == 0) {
            return TRK_BT_DISCONNECTED_BY_UNKNOWN;
        }

        // Only the first byte counts; later bytes are ignored, and an unmatched byte also gives
        // the unknown type.
        switch (eventData[0]) {
            case DISCONNECTED_BY_APP:
                return TRK_BT_DISCONNECTED_BY_APP;
            case DISCONNECTED_BY_DONGLE:
                return TRK_BT_DISCONNECTED_BY_DONGLE;
            case DISCONNECTED_BY_TIMEOUT:
                return TRK_BT_DISCONNECTED_BY_TIMEOUT;
            default:
                return TRK_BT_DISCONNECTED_BY_UNKNOWN;
        }
    }
}
