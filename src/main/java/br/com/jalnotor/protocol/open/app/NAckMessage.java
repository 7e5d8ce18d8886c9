package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.util.Converter;

/**
 * Negative acknowledgement; the enclosed data is the source type byte followed by the two response
 * code bytes.
 */
public class NAckMessage extends ApplicationMessage {

    public static final byte MTP_NACK = 0x0B;

    private byte sourceType;
    private short responseCode;

    public NAckMessage() {
        super(MTP_NACK);
    }

    /**
     * Get source message type that received NACK.
     * @return message type received.
     */
    public byte getSourceType() {
        return sourceType;
    }

    /**
     * Set source message type that should received NACK.
     * @param sourceType message type to set.
     */
    public void setSourceType(byte sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Get reason sent by unit that Negative ACK is returned.
     * @return unit reason to return Negative ACK.
     */
    public short getResponseCode() {
        return responseCode;
    }

    /**
     * Set reason that Negative ACK is returned.
     * @param responseCode to set.
     */
    public void setResponseCode(short responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    protected byte[] getEnclosedData() {
        // Byte order follows Converter.shortToBytes, and the first two bytes of its result are the
        // ones sent.
        byte[] data = Converter.shortToBytes(responseCode);
        return new byte[]{sourceType, data[0], data[1]};

    }

    @Override
    public String toString() {
        // Negative values print sign-extended, so a source type of 0x80 shows as ffffff80.
        return "SEQ: " + super.getSequence() + " MTP: 0x" + Integer.toHexString(this.getMessageType()) + " STP: 0x" +  Integer.toHexString(this.sourceType) + " RSC: 0x" + Integer.toHexString(this.responseCode);
    }
}
