/*
 * Requests the value of a parameter under message type 0x0C, optionally narrowed to a list of
 * sub-indexes. The encoder writes the parameter index, the sub-index count and each sub-index as
 * big-endian 16-bit values. decode reads that layout back and replaces the list. numSubIndexes is
 * set only by decode, while getNumSubIndexes and the encoder use the list size.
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
import java.util.Arrays;
import java.util.List;

public class ParamReadMessage extends ApplicationMessage {

    public static final byte MTP_PRD = 0x0C;

    private short parameterIndex;
    private short numSubIndexes;
    private List<Short> parameterSubIndexes = new ArrayList<>();

    public ParamReadMessage() {
        super(MTP_PRD);
    }

    public void setParamIndex(short parameterIndex){
        this.parameterIndex = parameterIndex;
    }

    public short getParamIndex() {
        return parameterIndex;
    }

    public void addParamSubIndex(short subIndex){
        this.parameterSubIndexes.add(subIndex);
    }

    public void addParamSubIndexes(Short... subIndexes){
        // The varargs array is wrapped by Arrays.asList and copied into the list; a null element
        // would cause a NullPointerException when the encoder unboxes it.
        this.parameterSubIndexes.addAll(Arrays.asList(subIndexes));
    }

    /**
     * The values are unboxed into a new array, so changes to the returned array do not reach the
     * message.
     */
    public short[] getParamSubIndexes(){
        int n = this.parameterSubIndexes.size();
        short[] list = new short[n];
        for(int i=0; i<n;i++){
            list[i] = this.parameterSubIndexes.get(i);
        }
        return list;
    }

    public int getNumSubIndexes(){
        return parameterSubIndexes.size();
    }

    public void clearParamSubIndexes(){
        this.parameterSubIndexes.clear();
    }

    @Override
    protected byte[] getEnclosedData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeShort(this.parameterIndex);
            // Two sub-indexes give an 8-byte payload: the index, a count of 2, then the two
            // values.
            dos.writeShort(this.parameterSubIndexes.size());
            for(Short sub:this.parameterSubIndexes){
                dos.writeShort(sub);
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
            ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
            this.parameterIndex = bb.getShort();
            // The count is read as a signed short, so 0x8000 becomes -32768; the loop then runs
            // zero times and the size check below fails.
            this.numSubIndexes = bb.getShort();
            this.parameterSubIndexes = new ArrayList<>();
            for (int i = 0; i < this.numSubIndexes; i++) {
                short subIndex = bb.getShort();
                this.parameterSubIndexes.add(subIndex);
            }
            if(this.numSubIndexes != this.parameterSubIndexes.size()){
                // This exception is thrown inside the try, so the catch below replaces it with the
                // generic decode message.
                throw new OpenDecodeException("failed to decode. Number of sub-index is incoherent.");
            }

        }catch(Exception e){
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        return "SEQ: " + super.getSequence() + " MTP: 0x" + Integer.toHexString(this.getMessageType()) + " PMI: 0x" +  Integer.toHexString(this.parameterIndex) + " NSI: 0x" + Integer.toHexString(this.parameterSubIndexes.size());
    }
}
