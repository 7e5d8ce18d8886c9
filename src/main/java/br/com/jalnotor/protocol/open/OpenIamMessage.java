package br.com.jalnotor.protocol.open;

import br.com.jalnotor.protocol.open.app.AckMessage;
import br.com.jalnotor.protocol.open.cipher.XxteaCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * OPEN IAM envelope around one application message. Layout: version (1), options (1; bit 0 set
 * when the application unit is XXTEA-encrypted), id number (4, big-endian; the device PIN, -1 while
 * unknown), addressing control (1 byte or more), then the application unit up to the end of the
 * frame. An encrypted unit goes as its 2-byte plain length followed by the XXTEA blocks of the
 * unit padded with zeros to whole words (at least two).
 */
public class OpenIamMessage {

    static final byte OPT_ENCRYPTED = 0x01;

    private byte version;
    private int idNumber;
    private AddressingControl addressingControl = new AddressingControl();
    private ApplicationMessage appMessage;
    private byte[] xxteaKey;

    public OpenIamMessage(byte version) {
        this.version = version;
    }

    public byte getVersion() {
        return version;
    }

    public int getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(int idNumber) {
        this.idNumber = idNumber;
    }

    public ApplicationMessage getAppMessage() {
        return appMessage;
    }

    public void setAppMessage(ApplicationMessage appMessage) {
        this.appMessage = appMessage;
    }

    public AddressingControl getAddressingControl() {
        return addressingControl;
    }

    /**
     * A 16-byte key makes getBytes encrypt the application unit; null sends it plain.
     */
    public void setXxteaKey(byte[] key) {
        this.xxteaKey = key;
    }

    public byte[] getBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            byte[] app = appMessage.getApplicationData();
            dos.write(version);
            dos.write(xxteaKey != null ? OPT_ENCRYPTED : 0);
            dos.writeInt(idNumber);
            dos.write(addressingControl.toBytes());
            if (xxteaKey == null) {
                dos.write(app);
            } else {
                dos.writeShort(app.length);
                dos.write(new XxteaCipher(xxteaKey).encrypt(Arrays.copyOf(app, Math.max(8, (app.length + 3) / 4 * 4))));
            }
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }
        return baos.toByteArray();
    }

    /**
     * ACK for this message: same version, id and key, the addresses swapped, and an AckMessage
     * with this message's sequence whose payload is this message's type.
     */
    public OpenIamMessage createAckMessage() {
        OpenIamMessage ack = new OpenIamMessage(version);
        ack.setIdNumber(idNumber);
        ack.setXxteaKey(xxteaKey);
        ack.addressingControl.setSourceDevice(addressingControl.getDestDevice());
        ack.addressingControl.setDestDevice(addressingControl.getSourceDevice());
        AckMessage ackMessage = new AckMessage();
        ackMessage.setSequence(appMessage.getSequence());
        ackMessage.setSourceType(appMessage.getMessageType());
        ack.setAppMessage(ackMessage);
        return ack;
    }

    @Override
    public String toString() {
        return "VER: 0x" + Integer.toHexString(version & 0xFF) + " ID: " + idNumber + " " + appMessage;
    }
}
