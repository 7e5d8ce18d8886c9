package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.nio.ByteBuffer;

/**
 * Acknowledgement 0x00. It carries the sequence of the acknowledged message; the payload is that
 * message's type.
 */
public class AckMessage extends ApplicationMessage {

    public static final byte MTP_ACK = 0x00;

    private byte sourceType;

    public AckMessage() {
        super(MTP_ACK);
    }

    public byte getSourceType() {
        return sourceType;
    }

    public void setSourceType(byte sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    protected byte[] getEnclosedData() {
        return new byte[]{sourceType};
    }

    @Override
    public void decode(byte[] data) throws OpenDecodeException {
        super.decode(data);
        try {
            sourceType = ByteBuffer.wrap(super.getEnclosedData()).get();
        } catch (Exception e) {
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        return "SEQ: " + getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " STP: 0x"
                + Integer.toHexString(sourceType & 0xFF);
    }
}
