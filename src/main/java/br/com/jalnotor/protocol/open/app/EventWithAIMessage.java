/*
 * Encodes and decodes an application message of type 48 (0x30) that carries a timestamped event
 * plus a list of additional information records. The payload is a 4-byte date-time, the 2-byte
 * event index and its data, a count byte, then for each record an id, a length byte and the value
 * bytes. decode rebuilds the DateTimeEvent, Event and AdditionalInformation objects from the base
 * class's enclosed bytes. getEnclosedData writes the same layout back from them.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * EVENT_WITH_AI 0x30
 *
 */
public class EventWithAIMessage extends ApplicationMessage {

	public static final byte MTP_EAD = 48;

	private DateTimeEvent dateTimeEvent;
	private Event event;
	private byte nai;
	/**
	 * The count written on the wire comes from this list's size through getNai, not from the nai
	 * field that decode stores.
	 */
	private ArrayList<AdditionalInformation> aiList = new ArrayList<AdditionalInformation>();

	/**
	 * Construtor - Referencia:
	 * MTP_EAD = 0x30
	 */
	public EventWithAIMessage() {
		super(MTP_EAD);
	}

	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);

		try {
			// dateTimeEvent and event must be set first; a null one throws NullPointerException,
			// which the IOException catch does not handle.
			data.writeInt(getDateTimeEvent().encode());
			data.writeShort(getEvent().getEventIndex());
			data.write(getEvent().getEventData());
			data.writeByte(getNai());

			for (int index = 0; index < getAiList().size(); ++index) {
				byte[] aid = getAiList().get(index).getAid();
				data.write(getAiList().get(index).getAii());
				// The length goes out as a single byte, because write(int) keeps only the low 8
				// bits, so a value must be at most 255 bytes.
				data.write(aid.length);
				data.write(aid);
			}
		} catch (IOException e) {
			System.out.println("error on convert to byte array");
		}

		return out.toByteArray();
	}

	@Override
	public void decode(byte[] rawData) throws OpenDecodeException {
		super.decode(rawData);

		try {
			byte[] enclosedData = super.getEnclosedData();

			ByteBuffer buffer = ByteBuffer.wrap(enclosedData).order(ByteOrder.BIG_ENDIAN);
			setDateTimeEvent(new DateTimeEvent());
			int dateTime = buffer.getInt();
			getDateTimeEvent().decode(dateTime);

			// Obter código do evento
			setEvent(new Event(buffer.getShort()));

			// The data length comes from the Type table the Event constructor applied, so one byte
			// is read for any index, known or not.
			byte[] eventData = new byte[getEvent().getDataSize()];

			for (int index = 0; index < getEvent().getDataSize(); ++index) {
				eventData[index] = buffer.get();
			}

			getEvent().setEventData(eventData);

			// Obter a quantidade de informaçoes adicionais
			byte nai = buffer.get();
			setNai(nai);

			// Obter a lista de informaçoes adicionais
			setAiList(new ArrayList<AdditionalInformation>());
			// The loop uses the count read from the wire, as an unsigned byte.
			for (int index = 0; index < (this.nai & 0xFF); ++index) {
				byte aiId = buffer.get();
				byte aiLength = buffer.get();
				// The array holds the id and length header plus the value bytes; the length byte
				// is read as unsigned.
				byte[] aidBytes = new byte[((aiLength & 0xFF) + 2)];
				// For example, the records 05 02 AA BB and 07 01 CC give the arrays {05, 02, AA,
				// BB} and {07, 01, CC}, and a length byte of 0xC8 yields a 202-byte array.
				aidBytes[0] = aiId;
				aidBytes[1] = aiLength;
				AdditionalInformation additionalinformation = new AdditionalInformation();

				// Obter o valor da informaçao adicional
				for (int indexData = 0; indexData < (aiLength & 0xFF); ++indexData) {
					aidBytes[(indexData + 2)] = buffer.get();
				}

				additionalinformation.decode(aidBytes);
				getAiList().add(additionalinformation);
			}
		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message");
		}
	}

	public String toString() {
		String result = "SEQ: " + getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " EVENT: " + getEvent().getName() + " NAI: "
				+ getNai() + "\n";

		for (int i = 0; i < getNai(); i++) {
			result += getAiList().get(i).getAiName() + " data:" + Converter.bytesToStringHex(getAiList().get(i).getAid()) + "\n";
		}

		return result;
	}

	public ArrayList<AdditionalInformation> getAiList() {
		return aiList;
	}

	public void setAiList(ArrayList<AdditionalInformation> aiList) {
		this.aiList = aiList;
	}

	public byte getNai() {
		// The size is cast to byte. With more than 127 entries the count wraps negative.
		return (byte) this.aiList.size();
	}

	private void setNai(byte nai) {
		this.nai = nai;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public DateTimeEvent getDateTimeEvent() {
		return dateTimeEvent;
	}

	public void setDateTimeEvent(DateTimeEvent dateTimeEvent) {
		this.dateTimeEvent = dateTimeEvent;
	}

}
