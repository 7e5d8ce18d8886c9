/*
 * Wraps an opaque payload from another protocol inside an application message of type 33 (0x21).
 * The payload layout is one protocol-type byte, a 16-bit big-endian length and the raw bytes.
 * encapsulate sets the bytes and the length together, getEnclosedData writes them out, and decode
 * reads them back after the base class has parsed the frame.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * ENCAPSULATED_MESSAGE 0x21
 *
 */
public class EncapsulatedMessage extends ApplicationMessage {

	public static final byte MTP_ENC_MESSAGE = 33;

	public static final byte PCT_OPEN_PORTO = 0;
	public static final byte PCT_OPEN_IAM = 1;
	public static final byte PCT_OPENIAM_V2 = 2;
	public static final byte PCT_OPENIAM_V3 = 3;
	public static final byte PCT_LC = 6;
	public static final byte PCT_PAC = 7;
	public static final byte PCT_RLT = 16;
	public static final byte PCT_TALT = 17;
	public static final byte PCT_OPEN_OEM = 18;
	public static final byte PCT_OPEN_OEM_ENC = 19;
	/**
	 * -128 is the signed byte form of 0x80, the value the setter's documentation lists for this
	 * protocol.
	 */
	public static final byte PCT_ACP245 = -128;

	private byte protocolType;
	private short sizeOfEncMessage;
	private byte[] encapsulateMessage;

	/**
	 * Construtor - Referencia:
	 * MTP_ENC_MESSAGE = 0x21
	 * 
	 */
	public EncapsulatedMessage() {
		super(MTP_ENC_MESSAGE);
	}

	public byte getProtocolType() {
		return protocolType;
	}

	/**
	 * Tipo de protocolo encapsulado. Comunicacao em Hexadecimal #define
	 * PCT_OPEN_PORTO (00) #define PCT_OPEN_IAM (01) #define PCT_OPENIAM_V2 (02)
	 * #define PCT_OPENIAM_V3 (03) #define PCT_LC (06) #define PCT_PAC (07)
	 * #define PCT_RLT (10) #define PCT_TALT (11) #define PCT_OPEN_OEM (12)
	 * #define PCT_OPEN_OEM_ENC (13) #define PCT_ACP245 (80)
	 */
	public void setProtocolType(byte protocolType) {
		this.protocolType = protocolType;
	}

	public byte[] getEncapsulateMessage() {
		// Replaces a missing payload with an empty array and a zero length, so a message that
		// never had encapsulate called encodes a length of 0 and no bytes.
		if (encapsulateMessage == null) {
			encapsulateMessage = new byte[0];
			sizeOfEncMessage = 0;
		}

		return encapsulateMessage;
	}

	public void encapsulate(byte[] encapsulate) {
		if (encapsulate == null) {
			throw new NullPointerException("message can't be null");
		}

		// The input array is copied, so later changes by the caller do not alter the message.
		this.encapsulateMessage = Arrays.copyOf(encapsulate, encapsulate.length);
		// Lengths over 32767 turn negative here, but writeShort sends the low 16 bits and decode
		// masks them back. For example, 40000 is stored as -25536, sent as 0x9C40 and read back as
		// 40000. Beyond 65535 the length wraps.
		this.sizeOfEncMessage = (short) this.encapsulateMessage.length;
	}

	public short getSizeOfEncMessage() {
		return sizeOfEncMessage;
	}

	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);

		try {
			data.write(protocolType);
			data.writeShort(sizeOfEncMessage);
			data.write(getEncapsulateMessage());
		} catch (IOException e) {
			System.out.println("error on convert to byte array");
		}

		return out.toByteArray();
	}

	@Override
	public void decode(byte[] rawData) throws OpenDecodeException {
		super.decode(rawData);

		try {
			// The override is bypassed with super, since it would re-encode the fields rather than
			// return the received bytes.
			byte[] enclosedData = super.getEnclosedData();

			ByteBuffer buffer = ByteBuffer.wrap(enclosedData).order(ByteOrder.BIG_ENDIAN);
			protocolType = buffer.get();

			// obtem tamanho da mensagem encapsulada
			sizeOfEncMessage = buffer.getShort();
			// The size comes from the wire as unsigned 16 bits; too few remaining bytes make the next
			// get throw, which ends as OpenDecodeException.
			encapsulateMessage = new byte[sizeOfEncMessage & 0xFFFF];

			// obtem mensagem encapsulada
			buffer.get(encapsulateMessage);

		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message type encapsulated");
		}
	}

	public String toString() {
		return "SEQ: " + getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " PCT: 0x"
				+ Integer.toHexString(protocolType) + " SEM: " + sizeOfEncMessage + " ECM: "
				+ Converter.bytesToStringHex(encapsulateMessage);
	}
}
