package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;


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

    public void setSourceType(byte sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    protected byte[] getEnclosedData() {
        return new byte[]{sourceType};
    }

    @Override
    public String toString() {
        return "SEQ: " + getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " STP: 0x"
                + Integer.toHexString(sourceType & 0xFF);
    }
}
