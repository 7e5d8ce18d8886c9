/*
 * Holds one event: a 16-bit index, the data bytes that follow it, and a display name. The nested
 * Type table maps each known index to a name and a data length. Both the constructor and decode
 * look the index up there to size the data array. toString then turns the first data byte into
 * readable detail for a few indexes. EventWithAIMessage builds events with the constructor and
 * fills the data itself, while decode parses an index and its data from one array.
 */
package br.com.jalnotor.protocol.open.app;

import java.nio.ByteBuffer;

public class Event {

	/**
	 * Index values as they appear on the wire; each constant here has a matching Type entry below,
	 * which supplies its name and data length.
	 */
	public static final short EVENT_INDEX_NO_EVENT = 0;
	public static final short EVENT_INDEX_FIRMWARE_UPDATED = 10;
	public static final short EVENT_INDEX_GPS_ERROR = 16;
	public static final short EVENT_INDEX_IGNITION_ON = 17;
	public static final short EVENT_INDEX_IGNITION_OFF = 18;
	public static final short EVENT_INDEX_ODOMETER_SETTING = 58;
	public static final short EVENT_INDEX_MOTION_START = 84;
	public static final short EVENT_INDEX_MOTION_STOP = 85;
	public static final short EVENT_INDEX_ELD_COMM_ERROR = 86;
	public static final short EVENT_INDEX_ELD_COMM_RESTORED = 87;
	public static final short EVENT_INDEX_CAN_SYN_ERROR = 88;
	public static final short EVENT_INDEX_CAN_SYN_RESTORED = 89;
	public static final short EVENT_INDEX_DATE_SYNC = 91;
	public static final short EVENT_INDEX_DATE_SYNC_FAIL = 90;
	public static final short EVENT_INDEX_GPS_POS_RESTORED = 92;
	public static final short EVENT_INDEX_DATA_FAIL = 93;
	public static final short EVENT_INDEX_DATA_RESTORED = 94;
	public static final short EVENT_INDEX_INTERMEDIATE_LOG = 95;
	public static final short EVENT_INDEX_INIT_FAIL = 105;
	public static final short EVENT_INDEX_INIT_RESTORED = 106;
	public static final short EVENT_INDEX_BLUETOOTH_CONNECTED = 107;
	public static final short EVENT_INDEX_BLUETOOTH_DISCONNECTED = 108;
	public static final short EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_ON = 224;
	public static final short EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_OFF = 225;
	public static final short EVENT_INDEX_CAN_MALFUNC_ON = 226;
	public static final short EVENT_INDEX_CAN_MALFUNC_OFF = 227;
	public static final short EVENT_INDEX_GPS_MALFUNC_ON = 228;
	public static final short EVENT_INDEX_GPS_MALFUNC_Off = 229;
	public static final short EVENT_INDEX_TERMINAL_CONNECTED = 144;
	public static final short EVENT_INDEX_TERMINAL_DISCONNECTED = 145;
	public static final short EVENT_INDEX_DEVICE_ON = 512;
	public static final short EVENT_INDEX_LOCAL_CFG = 515;
	public static final short EVENT_INDEX_BUZZER_ON = 522;
	public static final short EVENT_INDEX_BUZZER_OFF = 523;
	public static final short EVENT_INDEX_AGPS_REQUEST = 31;

	private short eventIndex;
	private byte[] eventData;
	/**
	 * Number of data bytes expected after the index, taken from the Type table rather than from
	 * the array's length.
	 */
	private byte dataSize;
	private String Name;

	public Event() {
	}

	/**
	 * A known index takes the table's name and data length, and the data array starts zero-filled
	 * at that length.
	 */
	public Event(short adEventIndex) {
		Type type = Type.valueOf(adEventIndex);
		this.eventIndex = type.getIndex();
		setDataSize(type.getDatasize());
		Name = type.getName();

		// The table entry for an unknown index carries -1, so the received value is put back to
		// keep the real index. The name becomes EVENT_UNKNOWN, and one data byte is still
		// reserved.
		if (type == Type.EVENT_UNKNOWN) {
			this.eventIndex = adEventIndex;
		}

		eventData = new byte[getDataSize()];
	}

	public short getEventIndex() {
		return eventIndex;
	}

	public void setEventIndex(short aeEventIndex) {
		this.eventIndex = aeEventIndex;
	}

	public byte[] getEventData() {
		return eventData;
	}

	/**
	 * The array is stored as given; its length is not compared with dataSize.
	 */
	public void setEventData(byte[] aeEventData) {
		this.eventData = aeEventData;
	}

	public String getName() {
		return Name;
	}

	/**
	 * The index is read big-endian, the ByteBuffer default; the data length comes from the Type
	 * table.
	 */
	public void decode(byte[] rawData) {
		ByteBuffer buffer = ByteBuffer.wrap(rawData);
		eventIndex = buffer.getShort();

		Type eventType = Type.valueOf(eventIndex);
		Name = eventType.getName();
		setDataSize(eventType.getDatasize());
		// Every Type entry declares one data byte, so exactly one byte is read after the index. A
		// rawData of fewer than three bytes makes ByteBuffer throw BufferUnderflowException, which
		// this method does not catch. An unknown index keeps its raw value, because eventIndex is
		// not overwritten from the table here.
		eventData = new byte[eventType.getDatasize()];

		for (int i = 0; i < eventData.length; i++) {
			eventData[i] = buffer.get();
		}
	}

	public byte getDataSize() {
		return dataSize;
	}

	public void setDataSize(byte adDataSize) {
		dataSize = adDataSize;
	}

	/**
	 * Starts from the table name and appends detail only for GPS error, ignition on or off, AGPS
	 * request and Bluetooth disconnect. Any other index prints the name alone.
	 */
	public String toString() {
		String msg = getName();

		// Each branch reads only eventData[0], so it expects at least one data byte. For ignition,
		// the byte counts 0.2 V steps, read unsigned: a value of 50 shows about 10 V, and 0xFF
		// means no reading.
		if (eventData != null) {
			// GPS error detail: 1 means no communication, 2 means no fix, and any other value
			// appends just a dash.
			if (eventIndex == EVENT_INDEX_GPS_ERROR) {
				if (eventData[0] == 1) {
					msg = (msg + " - No Comm");
				} else if (eventData[0] == 2) {
					msg = (msg + " - No Fix");
				} else
					msg = (msg + "-");
			} else if ((eventIndex == EVENT_INDEX_IGNITION_ON)
					|| (eventIndex == EVENT_INDEX_IGNITION_OFF)) {
				// tensao em passos de 0,2 V
				if (eventData[0] != -1)
					msg = msg + " : " + Double.valueOf((eventData[0] & 0xFF) * 0.2D)
							+ "v";
				else {
					msg = (msg + "-");
				}
			} else if (eventIndex == EVENT_INDEX_AGPS_REQUEST) {
				// The byte is signed, so the casts make 254 and 253 compare as -2 and -3.
				if (eventData[0] == (byte) 254) {
					msg = (msg + " - AGPS file");
				} else if (eventData[0] == (byte) 253)
					msg = (msg + " - AGPS tip");
				else
					msg = (msg + "-");
			} else if (eventIndex == EVENT_INDEX_BLUETOOTH_DISCONNECTED) {
				if (eventData[0] == 8) {
					msg = (msg + " - Timeout");
				} else if (eventData[0] == 19) {
					msg = (msg + " - Connection finished by mobile.");
				} else if (eventData[0] == 22) {
					msg = (msg + " - Connection finished by dongle.");
				} else
					msg = (msg + "-");
			}
		}

		return msg;
	}

	/**
	 * Lookup table from wire index to name and data length, with EVENT_UNKNOWN (index -1) as the
	 * fallback entry.
	 */
	public static enum Type {
		EVENT_NO_EVENT(EVENT_INDEX_NO_EVENT, (byte) 1, "EVENT_INDEX_NO_EVENT"),
		EVENT_FIRMWARE_UPDATED(EVENT_INDEX_FIRMWARE_UPDATED, (byte) 1, "EVENT_FIRMWARE_UPDATED"),
		EVENT_GPS_ERROR(EVENT_INDEX_GPS_ERROR, (byte) 1, "EVENT_GPS_ERROR"),
		EVENT_IGNITION_ON(EVENT_INDEX_IGNITION_ON, (byte) 1, "EVENT_IGNITION_ON"),
		EVENT_IGNITION_OFF(EVENT_INDEX_IGNITION_OFF, (byte) 1, "EVENT_IGNITION_OFF"),
		EVENT_MOTION_START(EVENT_INDEX_MOTION_START, (byte) 1, "EVENT_MOTION_START"),
		EVENT_MOTION_STOP(EVENT_INDEX_MOTION_STOP, (byte) 1, "EVENT_MOTION_STOP"),
		EVENT_ELD_COMM_ERROR(EVENT_INDEX_ELD_COMM_ERROR, (byte) 1, "EVENT_ELD_COMM_ERROR"),
		EVENT_ELD_COMM_RESTORED(EVENT_INDEX_ELD_COMM_RESTORED, (byte) 1, "EVENT_ELD_COMM_RESTORED"),
		EVENT_CAN_SYN_ERROR(EVENT_INDEX_CAN_SYN_ERROR, (byte) 1, "EVENT_CAN_SYN_ERROR"),
		EVENT_CAN_SYN_RESTORED(EVENT_INDEX_CAN_SYN_RESTORED, (byte) 1, "EVENT_CAN_SYN_RESTORED"),
		EVENT_DATE_SYNC_FAIL(EVENT_INDEX_DATE_SYNC_FAIL, (byte) 1, "EVENT_DATE_SYNC_FAIL"),
		EVENT_DATE_SYNC(EVENT_INDEX_DATE_SYNC, (byte) 1, "EVENT_DATE_SYNC"),
		EVENT_GPS_POS(EVENT_INDEX_GPS_POS_RESTORED, (byte) 1, "EVENT_GPS_POS_RESTORED"),
		EVENT_DATA_FAIL(EVENT_INDEX_DATA_FAIL, (byte) 1, "EVENT_DATA_FAIL"),
		EVENT_DATA_RESTORED(EVENT_INDEX_DATA_RESTORED, (byte) 1, "EVENT_DATA_RESTORED"),
		EVENT_INTERMEDIATE_LOG(EVENT_INDEX_INTERMEDIATE_LOG, (byte) 1, "EVENT_INTERMEDIATE_LOG"),
		EVENT_INIT_FAIL(EVENT_INDEX_INIT_FAIL, (byte) 1, "EVENT_INIT_FAIL"),
		EVENT_INIT_RESTORED(EVENT_INDEX_INIT_RESTORED, (byte) 1, "EVENT_INIT_RESTORED"),
		EVENT_BLUETOOTH_CONNECTED(EVENT_INDEX_BLUETOOTH_CONNECTED, (byte) 1, "EVENT_BLUETOOTH_CONNECTED"),
		EVENT_BLUETOOTH_DISCONNECTED(EVENT_INDEX_BLUETOOTH_DISCONNECTED, (byte) 1, "EVENT_BLUETOOTH_DISCONNECTED"),
		EVENT_POWER_COMPLAINCE_MALFUNC_ON(EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_ON, (byte) 1,
				"EVENT_POWER_COMPLAINCE_MALFUNC_ON"),
		EVENT_POWER_COMPLAINCE_MALFUNC_OFF(EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_OFF, (byte) 1,
				"EVENT_POWER_COMPLAINCE_MALFUNC_OFF"),
		EVENT_CAN_MALFUNC_ON(EVENT_INDEX_CAN_MALFUNC_ON, (byte) 1, "EVENT_CAN_MALFUNC_ON"),
		EVENT_CAN_MALFUNC_OFF(EVENT_INDEX_CAN_MALFUNC_OFF, (byte) 1, "EVENT_CAN_MALFUNC_OFF"),
		EVENT_GPS_MALFUNC_ON(EVENT_INDEX_GPS_MALFUNC_ON, (byte) 1, "EVENT_GPS_MALFUNC_ON"),
		EVENT_GPS_MALFUNC_Off(EVENT_INDEX_GPS_MALFUNC_Off, (byte) 1, "EVENT_GPS_MALFUNC_Off"),
		EVENT_TERMINAL_CONNECTED(EVENT_INDEX_TERMINAL_CONNECTED, (byte) 1, "EVENT_TERMINAL_CONNECTED"),
		EVENT_TERMINAL_DISCONNECTED(EVENT_INDEX_TERMINAL_DISCONNECTED, (byte) 1, "EVENT_TERMINAL_DISCONNECTED"),
		EVENT_DEVICE_ON(EVENT_INDEX_DEVICE_ON, (byte) 1, "EVENT_DEVICE_ON"),
		EVENT_LOCAL_CFG(EVENT_INDEX_LOCAL_CFG, (byte) 1, "EVENT_LOCAL_CFG"),
		EVENT_BUZZER_ON(EVENT_INDEX_BUZZER_ON, (byte) 1, "EVENT_BUZZER_ON"),
		EVENT_BUZZER_OFF(EVENT_INDEX_BUZZER_OFF, (byte) 1, "EVENT_BUZZER_OFF"),
		EVENT_AGPS_REQUEST(EVENT_INDEX_AGPS_REQUEST, (byte) 1, "EVENT_AGPS_REQUEST"),
		EVENT_ODOMETER_SETTING(EVENT_INDEX_ODOMETER_SETTING, (byte) 1, "EVENT_INDEX_ODOMETER_SETTING"),
		EVENT_UNKNOWN((short) -1, (byte) 1, "EVENT_UNKNOWN");

		private short index;
		private byte datasize;
		private String name;

		private Type(short index, byte datasize, String name) {
			this.index = index;
			this.datasize = datasize;
			this.name = name;
		}

		public short getIndex() {
			return index;
		}

		public byte getDatasize() {
			return datasize;
		}

		public String getName() {
			return name;
		}

		/**
		 * Scans values() in order and returns the first entry whose index matches, or
		 * EVENT_UNKNOWN when none does. This overload takes a short, unlike the enum's generated
		 * valueOf(String). An index of -1 matches EVENT_UNKNOWN itself, so it reads the same as
		 * any unlisted index.
		 */
		public static Type valueOf(short eventTypeIndex) {
			Type result = EVENT_UNKNOWN;
			for (Type type : values()) {
				if (eventTypeIndex == type.index) {
					result = type;
					break;
				}
			}

			return result;
		}
	}
}
