/*
 * Builds and parses a request message of type 0x14 that carries a list of SPN identifiers. Callers
 * fill the list through addSpn, and getEnclosedData turns it into a payload of one count byte
 * followed by one 4-byte big-endian ID per entry. decode does the reverse, replacing the list with
 * the IDs read from a received frame. The list is the only state that the encoder, the decoder and
 * toString share.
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

public class FmsRequestMessage extends ApplicationMessage {

    public static final byte MTP_FMR = 0x14;

    private List<SpnData> suspectParamNumbers = new ArrayList<>();

    public FmsRequestMessage() {
        super(MTP_FMR);
    }

    public boolean addSpn(SpnData spnData){
        return suspectParamNumbers.add(spnData);
    }

    public void clearAllSpn(){
        this.suspectParamNumbers.clear();
    }

    public SpnData getSpn(int index){
        return this.suspectParamNumbers.get(index);
    }

    public int getNumSpn(){
        return this.suspectParamNumbers.size();
    }


    @Override
    protected byte[] getEnclosedData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            // writeByte keeps only the low 8 bits, so the count field covers 0 to 255 entries; two
            // IDs give a 9-byte payload, 1 + 2*4.
            dos.writeByte(this.suspectParamNumbers.size());
            for (SpnData data : this.suspectParamNumbers) {
                dos.writeInt(data.getId());
            }
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }
        return os.toByteArray();
    }

    @Override
    public void decode(byte[] data) throws OpenDecodeException {
        super.decode(data);
        try {
            ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
            // The count is an unsigned byte, so values from 0x80 to 0xFF are read as 128 to 255.
            int nSpn = bb.get() & 0xFF;
            // Clearing after the count is read means a decoded message never keeps entries added
            // earlier; if the buffer runs out mid-loop, the list is left partly filled when the
            // catch below rethrows.
            this.suspectParamNumbers.clear();

            for (int i = 0; i < nSpn; i++) {
                int spnId = bb.getInt();
                this.suspectParamNumbers.add(new SpnData(spnId));
            }

        } catch (Exception e) {
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SEQ: " + super.getSequence());
        sb.append(" MTP: 0x" + Integer.toHexString(super.getMessageType()));
        // The count is printed in hex, so 10 entries show as 0xa; each ID is followed by a comma,
        // giving for example [7,9,].
        sb.append(" NSPN: 0x" + Integer.toHexString(this.suspectParamNumbers.size()));
        sb.append(" SPN IDs [");
        for (SpnData data : this.suspectParamNumbers) {
            sb.append(data.getId());
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }
}
