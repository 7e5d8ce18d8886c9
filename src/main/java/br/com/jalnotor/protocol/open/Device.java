/*
 * A device identity: a 4-byte int ID and a 1-byte type code, both mutable through setters.
 * AddressingControl uses it for source, destination and retransmitter entries.
 */
package br.com.jalnotor.protocol.open;

public class Device {

    /**
     * AddressingControl's setters treat 0 as absent for both ID and type, clearing the field's
     * flag.
     */
    public static final int INVALID_ID = 0x0000;

    public static final byte TYPE_UNKNOWN = 0;
    public static final byte TYPE_SERVER = 1;
    public static final byte TYPE_TRACKER = 2;
    public static final byte TYPE_KEYBOARD = 3;
    public static final byte TYPE_BS100 = 4;
    public static final byte TYPE_CARGO = 5;
    public static final byte TYPE_LCDEVICE = 6;
    public static final byte TYPE_BS110 = 7;
    public static final byte TYPE_DEBUGGING = 8;
    public static final byte TYPE_CAN_EXT = 9;
    public static final byte TYPE_PACSERVER = 32;

    private int id;
    private byte type;

    public Device(int id, byte type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Starts as INVALID_ID with TYPE_UNKNOWN. AddressingControl.decode overwrites only the fields
     * whose flags are set.
     */
    public Device() {
        this.id = INVALID_ID;
        this.type = TYPE_UNKNOWN;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
