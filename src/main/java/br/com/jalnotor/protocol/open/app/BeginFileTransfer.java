/*
 * Carries message type 0x2A with a file descriptor byte FD and a 4-byte size SZF. getEnclosedData
 * encodes the two fields for sending. decode lets the parent parse the frame, then reads the
 * fields back from the parent's enclosed bytes.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BeginFileTransfer extends ApplicationMessage {
    public static final byte MTP_BFT = (byte) 0x2A;

    public static final byte FD_AGPS = (byte) 0x04;

    private byte FD;
    private int SZF;

    /**
     * Sets only the message type; FD and SZF stay 0 until the setters or decode fill them.
     */
    public BeginFileTransfer(byte[] mtpBuffer, int sequence) {
        super(MTP_BFT);
    }

    @Override
    protected byte[] getEnclosedData() {

        // Encodes 5 bytes: FD, then SZF in big-endian order as DataOutputStream writes it, e.g.
        // SZF 1024 gives 00 00 04 00.
        ByteArrayOutputStream outContent = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(outContent);

        try {
            dos.write(FD);
            dos.writeInt(SZF);
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }

        return outContent.toByteArray();
    }

    @Override
    public void decode(byte[] mtpBuffer) throws OpenDecodeException {

        super.decode(mtpBuffer);

        try {
            // super.getEnclosedData() is used here because this class's own override would
            // re-encode the current fields rather than return the received bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);

            this.FD = byteBuffer.get();
            this.SZF = byteBuffer.getInt();

        } catch (Exception e) {
            // Data that is too short, and any other failure, surfaces as OpenDecodeException.
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        return "SEQ: " + this.getSequence() + " MTP: 0x" + Integer.toHexString(getMessageType()) + " FD: " + FD
                + " SZF: " + SZF;
    }

    public byte getFD() {
        return this.FD;
    }

    public void setFD(byte FD) {
        this.FD = FD;
    }

    public int getSZF() {
        return this.SZF;
    }

    public void setSZF(int SZF) {
        this.SZF = SZF;
    }
}
