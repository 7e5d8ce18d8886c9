/*
 * Encodes and decodes the response of type 0x15, which returns SPN entries that each carry an ID
 * and a block of data bytes. getEnclosedData writes a count byte and then, per entry, a 4-byte
 * big-endian ID, a 1-byte length and the data. decode reads the same layout back into fresh
 * SpnData objects. The list is shared by both directions and by toString, and the read-only
 * getSpn() view lets callers inspect it without changing it.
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
import java.util.Collections;
import java.util.List;

public class FmsResponseMessage extends ApplicationMessage {


    public static final byte MTP_FRR = 0x15;
    private List<SpnData> suspectParamNumbers = new ArrayList<>();

    public FmsResponseMessage() {
        super(MTP_FRR);
    }

    public boolean addSpn(SpnData spnData){
        return this.suspectParamNumbers.add(spnData);
    }

    public void clearAllSpn(){
        this.suspectParamNumbers.clear();
    }

    public SpnData getSpn(int index){
        return this.suspectParamNumbers.get(index);
    }

    public List<SpnData> getSpn(){
        return Collections.unmodifiableList(this.suspectParamNumbers);
    }


    public int getNumSpn(){
        return this.suspectParamNumbers.size();
    }

    @Override
    protected byte[] getEnclosedData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            // Only the low 8 bits of the size are written, so the count field holds at most 255
            // entries.
            dos.writeByte(this.suspectParamNumbers.size());
            for (SpnData data : this.suspectParamNumbers) {
                dos.writeInt(data.getId());
                // The length is a single byte, read back unsigned on decode.
                dos.writeByte(data.getDataLength());
                dos.write(data.getData());
            }
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }
        return os.toByteArray();
    }

    @Override
    public void decode(byte[] data) throws OpenDecodeException {
        super.decode(data);
        try{
            // super.decode runs first, and the payload is then taken from the base class's
            // getEnclosedData, not from this class's encoder.
            ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
            // The count is read as an unsigned byte.
            int nSpn = bb.get() & 0xFF;
            this.suspectParamNumbers.clear();
            for (int i = 0; i < nSpn; i++) {
                int spnId = bb.getInt();
                byte size = bb.get();
                // Masking makes a length byte of 0xC8 allocate 200 bytes instead of a negative
                // size; if the buffer is too short, bb.get throws and the catch below turns that
                // into OpenDecodeException.
                byte[] spnData = new byte[size & 0xFF];
                bb.get(spnData);
                this.suspectParamNumbers.add(new SpnData(spnId, spnData));
            }

        }catch(Exception e){
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SEQ: " + super.getSequence());
        sb.append(" MTP: 0x" + Integer.toHexString(super.getMessageType()));
        sb.append(" NSPN: 0x" + Integer.toHexString(this.suspectParamNumbers.size()));
        sb.append("SPN Data [");
        for (SpnData data : this.suspectParamNumbers) {
            sb.append(data.toString());
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }
}
