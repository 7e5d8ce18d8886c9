/*
 * Numeric command codes held as constants with no behavior. Top-level command types are shorts,
 * and two nested groups, PanCommandId and PanCommandData, hold int codes. The private constructor
 * prevents instances.
 */
package br.com.jalnotor.protocol.open;

public final class CommandTypes {

    /**
     * Codes run 0x0000 to 0x000A, then 0x0010 and 0x0020 for the output pair, then 0x1001 to
     * 0x100D. Adding a code means choosing a value not already used here.
     */
    public static final short PAN_COMMAND = 0x0000;
    public static final short UNBLOCK = 0x0001;
    public static final short BLOCK = 0x0002;
    public static final short BLOCK_SPECIAL = 0x0003;
    public static final short BLOCK_TEST = 0x0004;
    public static final short REQUEST_POSITION = 0x0005;
    public static final short CLEAN_MEMORIES = 0x0006;
    public static final short RESET_CONFIG = 0x0007;
    public static final short RESET_MODULE = 0x0008;
    public static final short UNBLOCK_ACCESSORY = 0x0009;
    public static final short BLOCK_ACCESSORY = 0x000a;
    public static final short ACTIVATE_OUTPUT = 0x0020;
    public static final short DEACTIVATE_OUTPUT = 0x0010;
    public static final short ENABLE_BLOCKING = 0x1001;
    public static final short DISABLE_BLOCKING = 0x1002;
    public static final short ENABLE_CARGO_DOOR_1 = 0x1003;
    public static final short DISABLE_CARGO_DOOR_1 = 0x1004;
    public static final short ENABLE_CARGO_DOOR_2 = 0x1005;
    public static final short DISABLE_CARGO_DOOR_2 = 0x1006;
    public static final short MESSAGE_TO_DRIVER = 0x1007;
    public static final short POPUP_MESSAGE = 0x1008;
    public static final short PLAY_SOUND = 0x1009;
    public static final short ENABLE_CARGO_DOOR_3 = 0x100A;
    public static final short DISABLE_CARGO_DOOR_3 = 0x100B;
    public static final short ENABLE_FIFTH_WHEEL = 0x100C;
    public static final short DISABLE_FIFTH_WHEEL = 0x100D;

    /**
     * ID values, separate from the data values in PanCommandData below.
     */
    public static final class PanCommandId {

        public static final int TRACKER_BLOCK = 0x007e;
        public static final int ALARM_LED_BLINK = 0x00b9;
        public static final int ALARM_SIGNAL_BLINK = 0x00ba;
        public static final int ALARM_CHIRPS = 0x00bb;
        public static final int ALARM = 0x00be;
    }

    public static final class PanCommandData {

        public static final int TRACKER_BLOCK_TEST = 0x0066;
        public static final int TRACKER_BLOCK = 0x0068;
        public static final int TRACKER_UNBLOCK = 0x0067;
        public static final int ALARM_BLOCK_TEST = 0x00a6;
        public static final int ALARM_BLOCK = 0x00a8;
        public static final int ALARM_UNBLOCK = 0x00a7;
        public static final int ALARM_DISARM = 0x00a9;
        public static final int ALARM_ARM = 0x00aa;
    }

    /**
     * Private, so the class is used only through its constants.
     */
    private CommandTypes() {
    }
}
