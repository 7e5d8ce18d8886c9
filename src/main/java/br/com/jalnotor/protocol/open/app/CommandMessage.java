/*
 * Encodes and decodes the command message of type 6, whose payload is a 16-bit command type
 * followed by two 16-bit data words, all big-endian, six bytes in total. The CMT constants are
 * command type values. getEnclosedData builds the outgoing payload from the fields. decode first
 * lets the base class parse the frame, then reads the three words from the base class's enclosed
 * bytes.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * CMD_MESSAGE 0x06
 *
 */
public class CommandMessage extends ApplicationMessage {

	public static final byte MTP_CMD = 6;

	public static final short CMT_CLEAR_MEM = 6;
	public static final short CMT_RESTORE_DEFAULT = 7;
	public static final short CMT_BUZZER_ON = 11;
	public static final short CMT_BUZZER_OFF = 12;
	public static final short CMT_SET_CLOCK = 64;
	public static final short CMT_ENABLE_BUFFER = 65;

	private short commandType = 0;
	private short commandData1 = -1;
	/**
	 * Unset data words default to -1 and go out as 0xFFFF. The int getters sign-extend, so a
	 * received 0xFFFF reads back as -1, not 65535.
	 */
	private short commandData2 = -1;

	/**
	 * Construtor - Referencia:
	 * MTP_CMD = 0x06
	 */
	public CommandMessage() {
		super(MTP_CMD);
	}

	public CommandMessage(int adCommandType) {
		super(MTP_CMD);
		commandType = (short) adCommandType;
	}

	public void setCommandData(int value1, int value2) {
		commandData1 = (short) value1;
		commandData2 = (short) value2;
	}

	public short getCommandType() {
		return commandType;
	}

	public void setCommandType(short commandType) {
		this.commandType = commandType;
	}

	public int getCommandData1() {
		return commandData1;
	}

	public void setCommandData1(int value) {
		this.commandData1 = (short) value;
	}

	public int getCommandData2() {
		return commandData2;
	}

	public void setCommandData2(int value) {
		this.commandData2 = (short) value;
	}

	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);

		// Writes to a ByteArrayOutputStream do not throw IOException; the catch only satisfies the
		// checked exception declared by DataOutputStream.
		try {
			data.writeShort(commandType);
			data.writeShort(commandData1);
			data.writeShort(commandData2);
		} catch (IOException e) {
			System.out.println("error on convert to byte array");
		}

		return out.toByteArray();
	}

	@Override
	public void decode(byte[] rawData) throws OpenDecodeException {
		super.decode(rawData);

		try {
			// A payload shorter than six bytes makes getShort throw BufferUnderflowException,
			// which is reported as OpenDecodeException.
			byte[] enclosedData = super.getEnclosedData();

			ByteBuffer buffer = ByteBuffer.wrap(enclosedData).order(ByteOrder.BIG_ENDIAN);
			commandType = buffer.getShort();
			commandData1 = buffer.getShort();
			commandData2 = buffer.getShort();

		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message");
		}
	}

	public String toString() {
		return "SEQ: " + getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " CMT: 0x"
				+ Integer.toHexString(commandType) + " CDT1: 0x" + Integer.toHexString(commandData1) + " CDT2: 0x"
				+ Integer.toHexString(commandData2);
	}
}
