/*
 * Builds and parses an application message of type 38 (0x26) whose payload is three big-endian
 * 16-bit values: a command id and two parameters. getEnclosedData encodes the current fields.
 * decode lets the base class parse the raw frame first, then reads the three values back from the
 * base class's enclosed bytes.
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
 * COMMAND_LOCAL_DEV 0x26
 *
 */
public class CommandLocalDevMessage extends ApplicationMessage {

	public static final byte MTP_CLD = 38;

	private short commandId = 0;
	/**
	 * Parameters default to -1, so an unset pair goes out as 0xFFFF 0xFFFF after a command id of
	 * 0x0000.
	 */
	private short parameter1 = -1;
	private short parameter2 = -1;

	/**
	 * Construtor - Referencia:
	 * MTP_CLD = 0x26
	 */
	public CommandLocalDevMessage() {
		super(MTP_CLD);
	}

	public CommandLocalDevMessage(int adCommandType) {
		super(MTP_CLD);
		commandId = (short) adCommandType;
	}

	/**
	 * Values are narrowed to 16 bits, so 70000 is stored as 4464 (70000 - 65536).
	 */
	public void setParameters(int value1, int value2) {
		parameter1 = (short) value1;
		parameter2 = (short) value2;
	}

	public short getCommandId() {
		return commandId;
	}

	public void setCommandId(short commandType) {
		this.commandId = commandType;
	}

	public int getParameter1() {
		return parameter1;
	}

	public void setParameter1(int value) {
		this.parameter1 = (short) value;
	}

	public int getParameter2() {
		return parameter2;
	}

	public void setParameter2(int value) {
		this.parameter2 = (short) value;
	}

	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);

		try {
			data.writeShort(commandId);
			data.writeShort(parameter1);
			data.writeShort(parameter2);
		} catch (IOException e) {
			System.out.println("error on convert to byte array");
		}

		return out.toByteArray();
	}

	@Override
	public void decode(byte[] rawData) throws OpenDecodeException {
		super.decode(rawData);

		try {
			// super is called because this class's override would rebuild bytes from the current
			// fields instead of returning the received payload. Fewer than six bytes make getShort
			// throw, and extra bytes are ignored.
			byte[] enclosedData = super.getEnclosedData();

			ByteBuffer buffer = ByteBuffer.wrap(enclosedData).order(ByteOrder.BIG_ENDIAN);
			commandId = buffer.getShort();
			parameter1 = buffer.getShort();
			parameter2 = buffer.getShort();

		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message");
		}
	}

	public String toString() {
		return "SEQ: " + getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " ID: 0x"
				+ Integer.toHexString(commandId) + " PRM1: 0x" + Integer.toHexString(parameter1) + " PRM2: 0x"
				+ Integer.toHexString(parameter2);
	}
}
