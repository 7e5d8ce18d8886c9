/*
 * Holds one tagged item of extra data: an index byte, a size byte and a payload. It also holds the
 * per-index table (AI), which gives each index its expected size, a float unit and a display name.
 * An item is either built empty from an AI entry or an index and size pair, with the payload
 * allocated to that size, or filled by decode from the wire bytes index, size and payload. After
 * reading, decode looks the index up in AI to set the unit and name, and hands event payloads to
 * Event. getDataInt then reads the payload as a big-endian number for the common widths.
 */
package br.com.jalnotor.protocol.open.app;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdditionalInformation {

	/**
	 * Index tags for the item types; each equals the index of the AI constant with the same
	 * suffix, so they can be compared with getAii(). Values of 0x80 and above are cast to byte and
	 * so are negative in Java, e.g. 0x80 is -128.
	 */
	public static final byte AI_INDEX_EVENT = 1;
	public static final byte AI_INDEX_BTI = 2;
	public static final byte AI_INDEX_RPM = 3;
	public static final byte AI_INDEX_BLI = 5;
	public static final byte AI_INDEX_ACCEL = 6;
	public static final byte AI_INDEX_TEMPERATURE = 7;
	public static final byte AI_INDEX_ANALSENS = 8;
	public static final byte AI_INDEX_DIGSENS = 9;
	public static final byte AI_INDEX_ATDSTATUS = 10;
	public static final byte AI_INDEX_ODOMETER = 11;
	public static final byte AI_INDEX_BSLE = 12;
	public static final byte AI_INDEX_BATT = 13;
	public static final byte AI_INDEX_EXT_BATT = 14;
	public static final byte AI_INDEX_LAST_BSLE = 15;
	public static final byte AI_INDEX_GPS_INFO = 16;
	public static final byte AI_INDEX_VEC_SPEED = 17;
	public static final byte AI_INDEX_NEXT_MON = 18;
	public static final byte AI_INDEX_MOTOR_HOUR = 19;
	public static final byte AI_INDEX_ADTW_GPS = 36;
	public static final byte AI_INDEX_ADTW_ENGINE = 37;

	/**
	 * Written in decimal: 22 is 0x16, the same index AI_GPS_INFO_SOURCE uses.
	 */
	public static final byte AI_INDEX_GPS_INFO_SOURCE = 22;

	public static final byte AI_INDEX_DRIVER_INFO = 23;
	// Others in 0x80 to 0xFF range
	public static final byte AI_INDEX_CAN_PROTOCOL = (byte) 0x80;
	public static final byte AI_INDEX_CAN_TACSPEED = (byte) 0x81;
	public static final byte AI_INDEX_CAN_SPEED = (byte) 0x82;
	public static final byte AI_INDEX_CAN_RPM = (byte) 0x83;
	public static final byte AI_INDEX_CAN_DISTANCE = (byte) 0x84;
	public static final byte AI_INDEX_CAN_ENGINE_TOTAL_HOURS = (byte) 0x85;
	public static final byte AI_INDEX_CAN_FUEL_LEVEL = (byte) 0x86;
	public static final byte AI_INDEX_CAN_INSTANT_FUEL_ECO = (byte) 0x87;
	public static final byte AI_INDEX_CAN_TOTAL_FUEL_USED = (byte) 0x88;
	public static final byte AI_INDEX_CAN_FUEL_RATE = (byte) 0x89;
	public static final byte AI_INDEX_CAN_ENGINE_COOLANT_TEMP = (byte) 0x8A;
	public static final byte AI_INDEX_CAN_ENGINE_OIL_TEMP = (byte) 0x8B;
	public static final byte AI_INDEX_CAN_INTAKE_AIR_TEMP = (byte) 0x8C;
	public static final byte AI_INDEX_CAN_AMBIENT_AIR_TEMP = (byte) 0x8D;
	public static final byte AI_INDEX_CAN_PERCENT_TORQUE_DEMANDED = (byte) 0x8E;
	public static final byte AI_INDEX_CAN_PERCENT_TORQUE = (byte) 0x8F;
	public static final byte AI_INDEX_CAN_RETARDER_PERCENT_TORQUE = (byte) 0x90;
	public static final byte AI_INDEX_CAN_RETARDER_TORQUE_MODE = (byte) 0x91;
	public static final byte AI_INDEX_CAN_THROTTLE = (byte) 0x92;
	public static final byte AI_INDEX_CAN_SERVICE_BRAKE = (byte) 0x93;
	public static final byte AI_INDEX_CAN_DIESEL_EXH_FLID_TANK = (byte) 0x94;
	public static final byte AI_INDEX_CAN_CC_PTO_CLU_BRA_AUX = (byte) 0x95;
	public static final byte AI_INDEX_CAN_TELLTALE_STATUS = (byte) 0x96;
	public static final byte AI_INDEX_CAN_TOTAL_VEHICLE_WEIGHT = (byte) 0x97;
	public static final byte AI_INDEX_CAN_AXLE_WEIGHT = (byte) 0x98;
	public static final byte AI_INDEX_CAN_SERVICE_DIST = (byte) 0x99;
	public static final byte AI_INDEX_CAN_VEHICLE_ID = (byte) 0x9A;
	public static final byte AI_INDEX_CAN_DRIVER_ID = (byte) 0x9B;
	public static final byte AI_INDEX_CAN_DRIVER_STATUS = (byte) 0x9C;
	public static final byte AI_INDEX_CAN_VEHICLE_OVER_SPEED = (byte) 0x9D;
	public static final byte AI_INDEX_CAN_SYS_EVENT = (byte) 0x9E;
	public static final byte AI_INDEX_CAN_SW_VERSION = (byte) 0x9F;
	public static final byte AI_INDEX_CAN_DISTANCE_MIL = (byte) 0xA0;
	public static final byte AI_INDEX_CAN_TIME_MIL = (byte) 0xA1;
	public static final byte AI_INDEX_CAN_CURRENT_GEAR = (byte) 0xA2;
	public static final byte AI_INDEX_CAN_ENGINE_OIL_PRESSURE = (byte) 0xA3;
	public static final byte AI_INDEX_CAN_BOOST_PRESSURE = (byte) 0xA4;
	public static final byte AI_INDEX_CAN_PARCIAL_DISTANCE = (byte) 0xA5;
	public static final byte AI_INDEX_CAN_PARCIAL_TIME = (byte) 0xA6;
	public static final byte AI_INDEX_CAN_DISTANCE_SINCE_LP = (byte) 0xA7;
	public static final byte AI_INDEX_CAN_EXT_DISTANCE = (byte) 0xA8;
	public static final byte AI_INDEX_UNKNOWN = (byte) 0xFF;

	/**
	 * Index byte, as read or as taken from AI; it is compared as a signed value, so CAN indexes
	 * are negative.
	 */
	private byte aii;
	/**
	 * Size byte kept signed; use ais & 0xFF for the length, as decode does.
	 */
	private byte ais;
	private float aiUnit;
	/**
	 * Payload bytes; stays null when built for a variable-length item until setAid or decode
	 * supplies it.
	 */
	private byte[] aid;
	private String aiName;

	/**
	 * Set by decode only when the index is AI_INDEX_EVENT; otherwise null unless setEvent is
	 * called.
	 */
	private Event event;

	/**
	 * Leaves every field at its default; getDataInt throws on the null payload until decode or
	 * setAid fills it.
	 */
	public AdditionalInformation() {

	}

	/**
	 * Copies index, size, unit and name from the table entry, so the payload gets the table's
	 * fixed length, e.g. AI_ODOMETER gives a 4-byte array. Every table size other than 0xFF is
	 * below 0x80, so the signed byte gives a positive length.
	 */
	public AdditionalInformation(AI ai) {
		this.aii = ai.getIndex();
		this.ais = ai.getSize();
		this.aiUnit = ai.getUnit();
		this.aiName = ai.getName();
		// size 0xFF marks a variable-length item, allocated later
		if (ais != (byte) 0xFF) {
			this.aid = new byte[ais];
		}
	}

	/**
	 * Same as the AI constructor but sets no name, so getAiName returns null. ais must be 0 to 127
	 * or 0xFF here: a size from 0x80 to 0xFE is negative as a byte, and the array allocation
	 * throws.
	 */
	public AdditionalInformation(byte aii, byte ais, float aiUnit) {
		this.aii = aii;
		this.ais = ais;
		this.aiUnit = aiUnit;
		if (ais != (byte) 0xFF) {
			this.aid = new byte[ais];
		}
	}

	public byte[] getAid() {
		return aid;
	}

	public byte getAii() {
		return aii;
	}

	public byte getAis() {
		return ais;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	public float getUnit() {
		return aiUnit;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * Reads the whole payload as one big-endian number, masked to unsigned for 1, 2 and 4 bytes;
	 * e.g. {0x01, 0x2C} gives 300 and {0xFF} gives 255, not -1. Eight bytes are returned as a
	 * signed long. Any other length, such as the 3-byte items, gives 0. The unit is not applied.
	 */
	public long getDataInt() {

		ByteBuffer buff = ByteBuffer.wrap(aid).order(ByteOrder.BIG_ENDIAN);

		switch (aid.length) {

		case 1:
			return buff.get() & 0xFFL;
		case 2:
			return buff.getShort() & 0xFFFFL;
		case 4:
			return buff.getInt() & 0xFFFFFFFFL;
		case 8:
			return buff.getLong();
		default:
			return 0;
		}
	}

	/**
	 * Parses the index, the size and then exactly that many payload bytes from the start of data.
	 * Bytes after them are ignored, and a buffer shorter than 2 + size throws
	 * BufferUnderflowException. The length comes from the wire size byte, not from the AI table.
	 */
	public void decode(byte[] data) {

		ByteBuffer buff = ByteBuffer.wrap(data);
		aii = buff.get();
		ais = buff.get();
		// The size byte is read as unsigned, so a size byte of 0x80 or above gives a length of
		// 128 to 255.
		aid = new byte[ais & 0xFF];

		for (int j = 0; j < (ais & 0xFF); j++) {
			aid[j] = buff.get();
		}

		// Only event items are parsed further; the payload array is passed as is to Event.decode.
		if (aii == AI_INDEX_EVENT) {
			event = new Event();
			event.decode(aid);
		}

		// An index missing from the table maps to AI_UNKNOWN, which gives unit 0 and the name
		// "AI_UNKNOWN". This runs after the payload is read, so unknown items still keep their
		// bytes.
		aiUnit = AI.valueOf(aii).getUnit();
		aiName = AI.valueOf(aii).getName();

	}

	public String getAiName() {
		return aiName;
	}

	public void setAiName(String aiName) {
		this.aiName = aiName;
	}

	/**
	 * Table of known items: index byte, expected payload size, a float unit and a display name. A
	 * size of 0xFF marks a variable-length item (AI_EVENT, AI_DRIVER_INFO). Units vary per item:
	 * fractions, whole numbers and negative values appear, and -1 is used for many items.
	 */
	public enum AI {

		AI_EVENT((byte) 0x01, (byte) 0xFF, 0, "AI_EVENT"),
		AI_BTI((byte) 0x02, (byte) 0x02, -1, "AI_BTI"),
		AI_RPM((byte) 0x03, (byte) 0x02, 1, "AI_RPM"),
		AI_BLI((byte) 0x05, (byte) 0x08, -1, "AI_BLI"),
		AI_ACCEL((byte) 0x06, (byte) 0x06, -1, "AI_ACCEL"),
		AI_TEMPERATURE((byte) 0x07, (byte) 0x02, 1, "AI_TEMPERATURE"),
		AI_ANALSENS((byte) 0x08, (byte) 0x03, -1, "AI_ANALSENS"),
		AI_DIGSENS((byte) 0x09, (byte) 0x03, -1, "AI_DIGSENS"),
		AI_ATDSTATUS((byte) 0x0A, (byte) 0x03, -1, "AI_ATDSTATUS"),
		AI_ODOMETER((byte) 0x0B, (byte) 0x04, 1, "AI_ODOMETER"),
		AI_BSLE((byte) 0x0C, (byte) 0x09, -1, "AI_BSLE"),
		AI_BATT((byte) 0x0D, (byte) 0x01, 1, "AI_BATT"),
		AI_EXT_BATT((byte) 0x0E, (byte) 0x06, -1, "AI_EXT_BATT"),
		AI_LAST_BSLE((byte) 0x0F, (byte) 0x04, 1, "AI_LAST_BSLE"),
		AI_GPS_INFO((byte) 0x10, (byte) 0x14, -1, "AI_GPS_INFO"),
		AI_VEC_SPEED((byte) 0x11, (byte) 0x03, -1, "AI_VEC_SPEED"),
		AI_NEXT_MON((byte) 0x12, (byte) 0x03, -1, "AI_NEXT_MON"),
		AI_MOTOR_HOUR((byte) 0x13, (byte) 0x04, 1, "AI_MOTOR_HOUR"),
		AI_ADTW_GPS((byte) 0x24, (byte) 0x04, 1, "Accumulated driving time without GPS"), // 0x24
		AI_ADTW_ENGINE((byte) 0x25, (byte) 0x04, 1, "Malfunction Accumulated Time CAN"), // 0x25
		AI_GPS_INFO_SOURCE((byte) 22, (byte) 0x01, 1, "GPS Info Source"),
		AI_DRIVER_INFO((byte) 0x17, (byte) 0xFF, -1, "AI_DRIVER_INFO"),

		// Others in 0x80 to 0xFF range
		AI_CAN_PROTOCOL((byte) 0x80, (byte) 0x01, -1, "AI_CAN_PROTOCOL"),
		AI_CAN_TACSPEED((byte) 0x81, (byte) 0x02, 1f / 256, "AI_CAN_TACSPEED"),
		AI_CAN_SPEED((byte) 0x82, (byte) 0x02, 1f / 256, "AI_CAN_SPEED"),
		AI_CAN_RPM((byte) 0x83, (byte) 0x02, 0.25f, "AI_CAN_RPM"),
		AI_CAN_DISTANCE((byte) 0x84, (byte) 0x04, 1, "AI_CAN_DISTANCE"),
		AI_CAN_ENGINE_TOTAL_HOURS((byte) 0x85, (byte) 0x04, 0.05f, "AI_CAN_ENGINE_TOTAL_HOURS"),
		AI_CAN_FUEL_LEVEL((byte) 0x86, (byte) 0x03, -1, "AI_CAN_FUEL_LEVEL"),
		AI_CAN_INSTANT_FUEL_ECO((byte) 0x87, (byte) 0x02, 0.001953125f, "AI_CAN_INSTANT_FUEL_ECO"),
		AI_CAN_TOTAL_FUEL_USED((byte) 0x88, (byte) 0x04, 0.5f, "AI_CAN_TOTAL_FUEL_USED"),
		AI_CAN_FUEL_RATE((byte) 0x89, (byte) 0x02, 0.05f, "AI_CAN_FUEL_RATE"),
		AI_CAN_ENGINE_COOLANT_TEMP((byte) 0x8A, (byte) 0x01, -40f, "AI_CAN_ENGINE_COOLANT_TEMP"),
		AI_CAN_ENGINE_OIL_TEMP((byte) 0x8B, (byte) 0x01, -40f, "AI_CAN_ENGINE_OIL_TEMP"),
		AI_CAN_INTAKE_AIR_TEMP((byte) 0x8C, (byte) 0x01, -40f, "AI_CAN_INTAKE_AIR_TEMP"),
		AI_CAN_AMBIENT_AIR_TEMP((byte) 0x8D, (byte) 0x01, -40f, "AI_CAN_AMBIENT_AIR_TEMP"),
		AI_CAN_PERCENT_TORQUE_DEMANDED((byte) 0x8E, (byte) 0x01, 1f, "AI_CAN_PERCENT_TORQUE_DEMANDED"),
		AI_CAN_PERCENT_TORQUE((byte) 0x8F, (byte) 0x01, -125f, "AI_CAN_PERCENT_TORQUE"),
		AI_CAN_RETARDER_PERCENT_TORQUE((byte) 0x90, (byte) 0x01, -125f, "AI_CAN_RETARDER_PERCENT_TORQUE"),
		AI_CAN_RETARDER_TORQUE_MODE((byte) 0x91, (byte) 0x01, 1f, "AI_CAN_RETARDER_TORQUE_MODE"),
		AI_CAN_THROTTLE((byte) 0x92, (byte) 0x01, 0.39215687f, "AI_CAN_THROTTLE"),
		AI_CAN_SERVICE_BRAKE((byte) 0x93, (byte) 0x01, -1, "AI_CAN_SERVICE_BRAKE"),
		AI_CAN_DIESEL_EXH_FLID_TANK((byte) 0x94, (byte) 0x01, 0.4f, "AI_CAN_DIESEL_EXH_FLID_TANK"),
		AI_CAN_CC_PTO_CLU_BRA_AUX((byte) 0x95, (byte) 0x02, -1, "AI_CAN_CC_PTO_CLU_BRA_AUX"),
		AI_CAN_TELLTALE_STATUS((byte) 0x96, (byte) 0x3C, -1, "AI_CAN_TELLTALE_STATUS"),
		AI_CAN_TOTAL_VEHICLE_WEIGHT((byte) 0x97, (byte) 0x02, 10, "AI_CAN_TOTAL_VEHICLE_WEIGHT"),
		AI_CAN_AXLE_WEIGHT((byte) 0x98, (byte) 0x7F, -1, "AI_CAN_AXLE_WEIGHT"),
		AI_CAN_SERVICE_DIST((byte) 0x99, (byte) 0x02, -1, "AI_CAN_SERVICE_DIST"),
		AI_CAN_VEHICLE_ID((byte) 0x9A, (byte) 0x7F, -1, "AI_CAN_VEHICLE_ID"),
		AI_CAN_DRIVER_ID((byte) 0x9B, (byte) 0x7F, -1, "AI_CAN_DRIVER_ID"),
		AI_CAN_DRIVER_STATUS((byte) 0x9C, (byte) 0x04, -1, "AI_CAN_DRIVER_STATUS"),
		AI_CAN_VEHICLE_OVER_SPEED((byte) 0x9D, (byte) 0x01, -1, "AI_CAN_VEHICLE_OVER_SPEED"),
		AI_CAN_SYS_EVENT((byte) 0x9E, (byte) 0x01, -1, "AI_CAN_SYS_EVENT"),
		AI_CAN_SW_VERSION((byte) 0x9F, (byte) 0x04, -1, "AI_CAN_SW_VERSION"),
		AI_CAN_DISTANCE_MIL((byte) 0xA0, (byte) 0x02, 1f, "AI_CAN_DISTANCE_MIL"),
		AI_CAN_TIME_MIL((byte) 0xA1, (byte) 0x02, 1f, "AI_CAN_TIME_MIL"),
		AI_CAN_CURRENT_GEAR((byte) 0xA2, (byte) 0x01, 1f, "AI_CAN_CURRENT_GEAR"),
		AI_CAN_ENGINE_OIL_PRESSURE((byte) 0xA3, (byte) 0x01, 4f, "AI_CAN_ENGINE_OIL_PRESSURE"),
		AI_CAN_BOOST_PRESSURE((byte) 0xA4, (byte) 0x01, 2f, "AI_CAN_BOOST_PRESSURE"),
		AI_CAN_PARCIAL_DISTANCE((byte) 0xA5, (byte) 0x04, 1f, "AI_CAN_PARCIAL_DISTANCE"),
		AI_CAN_PARCIAL_TIME((byte) 0xA6, (byte) 0x04, 0.05f, "AI_CAN_ENGINE_PARTIAL_HOURS"),
		AI_CAN_DISTANCE_SINCE_LP((byte) 0xA7, (byte) 0x04, 1f, "AI_CAN_DISTANCE_SINCE_LP"),
		AI_CAN_EXT_DISTANCE((byte) 0xA8, (byte) 0x04, 5f, "AI_CAN_EXT_DISTANCE"),

		/**
		 * Fallback for unmatched lookups. Its index -1 is the same byte as AI_INDEX_UNKNOWN
		 * (0xFF), and its size -1 is also 0xFF, so the AI constructor allocates no payload for it.
		 */
		AI_UNKNOWN((byte) -1, (byte) -1, 0, "AI_UNKNOWN");

		private byte index;
		private byte size;
		private float unit;
		private String name;

		private AI(byte index, byte size, float unit, String name) {
			this.index = index;
			this.size = size;
			this.unit = unit;
			this.name = name;
		}

		/**
		 * Linear search that compares the short with each index after sign extension, so CAN items
		 * need negative values: (short) -128 finds AI_CAN_PROTOCOL, while 128 matches nothing and
		 * returns AI_UNKNOWN.
		 */
		public static AI valueOf(short ais) {

			for (AI ai : values()) {

				if (ais == ai.getIndex()) {
					return ai;
				}
			}
			return AI_UNKNOWN;
		}

		public byte getIndex() {
			return index;
		}

		public byte getSize() {
			return size;
		}

		public float getUnit() {
			return unit;
		}

		public String getName() {
			return name;
		}

		/**
		 * Byte form, used by decode; both sides are signed bytes, so (byte) 0x80 finds
		 * AI_CAN_PROTOCOL. The first match in declaration order wins, and no match yields
		 * AI_UNKNOWN.
		 */
		public static AI valueOf(byte ais) {

			for (AI ai : values()) {

				if (ais == ai.getIndex()) {
					return ai;
				}
			}
			return AI_UNKNOWN;
		}
	}
}
