/*
 * Frames an application message as a 4-byte big-endian sequence number, one message-type byte and
 * an opaque payload. One constructor starts an empty message of a given type; the other parses raw
 * bytes through decode. getApplicationData serializes in the same order, so decoding its output
 * restores the same fields.
 */
package br.com.jalnotor.protocol.open;

import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ApplicationMessage {

    /**
     * Header size, and the offset at which the payload starts.
     */
    private static final int DATA_OFFSET = 5; //4bytes seq + 1byte msgType

    private int sequence;
    private byte messageType;
    private byte[] enclosedData;

    public ApplicationMessage(byte messageType) {
        this.messageType = messageType;
        this.enclosedData = new byte[0];
    }

    /**
     * Throws OpenDecodeException for input shorter than the 5-byte header.
     */
    public ApplicationMessage(byte[] data) throws OpenDecodeException {
        decode(data);
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int seq) {
        this.sequence = seq;
    }

    public byte getMessageType() {
        return messageType;
    }

    /**
     * getApplicationData reads the payload through this method, not the field, so a subclass
     * override changes what is serialized.
     */
    protected byte[] getEnclosedData() {
        return enclosedData;
    }

    public byte[] getApplicationData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(sequence);
            dos.write(messageType);
            dos.write(getEnclosedData());
            dos.close();
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }

        return baos.toByteArray();
    }

    public void decode(byte[] data) throws OpenDecodeException {
        try {
            ByteBuffer shortBuffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);

            this.sequence = shortBuffer.getInt();
            this.messageType = shortBuffer.get();

            // The payload is everything after the header: 12 bytes in gives 7 payload bytes.
            // Inputs under 5 bytes fail here or earlier, and the failure is reported as
            // OpenDecodeException.
            enclosedData = new byte[data.length - DATA_OFFSET];
            shortBuffer.get(enclosedData);

        } catch (Exception e) {
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    /**
     * Compares sequence, type and payload contents, reading the other message's payload through
     * getEnclosedData. A null argument throws NullPointerException.
     */
    public boolean equals(ApplicationMessage me) {
        if (this.sequence != me.sequence)
            return false;

        if (this.messageType != me.messageType)
            return false;

        if (!Arrays.equals(this.enclosedData, me.getEnclosedData()))
            return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SEQ: " + sequence);
        sb.append(" MTP: 0x" + Integer.toHexString(messageType) + "\n");
        sb.append(Converter.bytesToStringHex(enclosedData));

        return sb.toString();
    }

	/*
     * Length of the application message. Length is equal to the application data length plus the header length.
	 * */
    public int length() {
        return enclosedData.length + DATA_OFFSET;
    }
}
