/*
 * Carries a local notification as a one-byte type and a two-byte parameter. getEnclosedData writes
 * those three bytes big-endian, and decode reads them back into the same two fields after the base
 * class has handled the frame. The parameter starts at 0xFFFF, so a message sent without
 * setParameter carries that value.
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
 *  Local notification carrying a notification type and a parameter.
 */
public class NotificationLocalMessage extends ApplicationMessage {
    /** NLD Message Type */
    public static final byte MTP_NLD = 0x27;

    /** Notification Type Identifier */
    public static final byte TYPE_MACRO_TO_SERVER = 1;

    /** Notification Type Identifier */
    public static final byte TYPE_MACRO_TO_PND = 2;

    /** Notification Type Identifier */
    public static final byte TYPE_LOCAL_EVENT = 3;

    private byte notificationType;
    private short parameter = (short) 0xFFFF;

    public NotificationLocalMessage(int type) {
        super(MTP_NLD);
        // The cast keeps the low 8 bits, so a type of 257 is stored as 1.
        this.notificationType = (byte)type;
    }

    public short getType() {
        // The byte is sign-extended, so a stored 0x80 comes back as -128.
        return notificationType;
    }

    public void setType(int type) {
        this.notificationType = (byte)type;
    }

    public int getParameter() {
        // Sign extension turns the default 0xFFFF into -1.
        return parameter;
    }

    public void setParameter(int parameter) {
        this.parameter = (short) parameter;
    }

    @Override
    protected byte[] getEnclosedData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeByte(notificationType);
            dos.writeShort(parameter);
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }
        return os.toByteArray();
    }

    @Override
    public void decode(byte[] data) throws OpenDecodeException {
        super.decode(data);
        try{
            ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
            this.notificationType = bb.get();
            // Bytes beyond the first three are ignored; fewer than three make ByteBuffer throw,
            // and the catch below reports that as OpenDecodeException.
            this.parameter = bb.getShort();

        }catch(Exception e){
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        // toHexString sign-extends, so the default parameter prints as ffffffff and a type of 0x80
        // as ffffff80.
        return "SEQ: " + super.getSequence() + " MTP: 0x" + Integer.toHexString(this.getMessageType()) + " NTP: 0x" +  Integer.toHexString(this.notificationType) + " PRM: 0x" + Integer.toHexString(this.parameter);
    }
}
