/*
 * Carries message type 0x2C with a file descriptor FD, a 4-byte size SZF and a 2-byte value CVD.
 * getEnclosedData writes these three fields for sending. decode reads them back in the same order
 * once the parent has parsed the frame.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CheckFile extends ApplicationMessage {

    public static final byte MTP_TFS = (byte) 0x2C;

    public static final byte FD_AGPS = (byte) 0x04;

    private byte FD;
    private int SZF;
    private short CVD;

    public short getCVD() {
        return this.CVD;
    }

    public void setCVD(short CVD) {
        this.CVD = CVD;
    }

    /**
     * Sets only the message type; FD, SZF and CVD stay 0 until they are set or decoded.
     */
    public CheckFile(byte[] mtpBuffer, int sequence) {
        super(MTP_TFS);
    }

    @Override
    protected byte[] getEnclosedData() {

        // Produces 7 bytes: FD, then SZF as 4 big-endian bytes, then CVD as 2.
        ByteArrayOutputStream outContent = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(outContent);

        try {
            dos.write(FD);
            dos.writeInt(SZF);
            dos.writeShort(CVD);
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }

        return outContent.toByteArray();

    }

    @Override
    public void decode(byte[] mtpBuffer) throws OpenDecodeException {

        super.decode(mtpBuffer);

        try {
            // Reads from the parent's received enclosed data, not from this class's override,
            // which would return the current field values. Fewer than 7 bytes throws, and the
            // error is rethrown as OpenDecodeException.
            ByteBuffer byteBuffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);

            this.FD = byteBuffer.get();
            this.SZF = byteBuffer.getInt();
            this.CVD = byteBuffer.getShort();

        } catch (Exception e) {
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        return "SEQ: " + this.getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " FD: " + FD
                + " SZF: " + SZF + " CVD:" + CVD;
    }

    public byte getFD() {
        return FD;
    }

    public void setFD(byte FD) {
        this.FD = FD;
    }

    /**
     * The short is widened with its sign, so a negative argument gives a negative SZF.
     */
    public void setSZF(short SFZ) {
        this.SZF = SFZ;
    }

    public int getSFZ() {
        return this.SZF;
    }

    /**
     * Also writes SZF, so it replaces any size set by setSZF.
     */
    public void setOFS(int OFS) {
        this.SZF = OFS;
    }

}
