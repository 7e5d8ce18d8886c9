/*
 * Carries message type 0x2D listing several file checks: a count byte NFD, then NFD records of FD,
 * a 4-byte SZF and a 2-byte CVD. Records are held as FileCheck objects in a list. getEnclosedData
 * writes the count and then the records. decode reads them back from the parent's received
 * enclosed data.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class CheckFileTransfer extends ApplicationMessage {
    public static final byte MTP_TFS = (byte) 0x2D;
    public static final byte FD_AGPS = (byte) 0x04;

    private byte NFD;
    /**
     * Records in wire order. decode appends to this list, so decoding into an instance that
     * already holds records keeps the old ones in front.
     */
    private List<FileCheck> FileCheckList = new ArrayList<>();

    public CheckFileTransfer() {
        super(MTP_TFS);
    }

    /**
     * One 7-byte record; FD is fixed at construction, and SZF and CVD are set afterwards.
     */
    public static class FileCheck {
        private byte FD;
        private int SZF;
        private short CVD;

        public FileCheck(byte FD) {
            this.FD = FD;
        }

        public short getCVD() {
            return CVD;
        }

        public void setCVD(short CVD) {
            this.CVD = CVD;
        }

        public byte getFD() {
            return FD;
        }

        public void setSZF(int SZF) {
            this.SZF = SZF;
        }

        public int getSZF() {
            return SZF;
        }
    }

    /**
     * Does not change NFD; setNFD must be called with the count for the records to be written.
     */
    public void addFileCheck(FileCheck fileCheck) {
        FileCheckList.add(fileCheck);
    }

    @Override
    protected byte[] getEnclosedData() {

        // The length is 1 + 7 × NFD, e.g. NFD 2 gives 15 bytes. The list needs at least NFD
        // entries, or get throws. NFD is signed, so a count of 0x80 or more runs the loop zero
        // times.
        ByteArrayOutputStream outContent = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(outContent);

        try {
            dos.write(NFD);

            for (int i = 0; i < NFD; i++) {
                dos.write(this.FileCheckList.get(i).getFD());
                dos.writeInt(this.FileCheckList.get(i).getSZF());
                dos.writeShort(this.FileCheckList.get(i).getCVD());
            }

        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }

        return outContent.toByteArray();

    }

    @Override
    public void decode(byte[] mtpBuffer) throws OpenDecodeException {

        super.decode(mtpBuffer);

        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);

            this.NFD = byteBuffer.get();

            // A count byte of 0x80 or more is negative, so no records are read; too few bytes
            // throws, and the error becomes OpenDecodeException.
            for (int i = 0; i < NFD; i++) {
                FileCheck fc = new FileCheck(byteBuffer.get());
                fc.setSZF(byteBuffer.getInt());
                fc.setCVD(byteBuffer.getShort());
                FileCheckList.add(fc);
            }

        } catch (Exception e) {
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    public byte getNFD() {
        return this.NFD;
    }

    public void setNFD(byte NFD) {
        this.NFD = NFD;
    }

    @Override
    public String toString() {
        return "";
    }
}
