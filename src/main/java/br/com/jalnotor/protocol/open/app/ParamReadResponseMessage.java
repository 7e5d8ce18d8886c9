/*
 * Answers a parameter read (type 0x0D) with a parameter index, a fixed size per value and a list
 * of sub-index and value pairs. The encoder writes the index, the size and the count as big-endian
 * 16-bit fields, then each sub-index followed by its raw bytes. decode reads the same layout and
 * takes exactly parameterSize bytes per entry. parameterSize is set only by the caller or by
 * decode, never from the entries themselves.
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

public class ParamReadResponseMessage extends ApplicationMessage {

    public static final byte MTP_PRR = 0x0D;

    private short parameterIndex;
    private short parameterSize;
    private short numSubIndexes;
    private List<ParameterData> parameters = new ArrayList<>();

    public ParamReadResponseMessage() {
        super(MTP_PRR);
    }

    public void setParamIndex(short parameterIndex){
        this.parameterIndex = parameterIndex;
    }

    public short getParamIndex() {
        return parameterIndex;
    }

    public short getParameterSize() {
        return parameterSize;
    }

    public void setParameterSize(short parameterSize) {
        this.parameterSize = parameterSize;
    }

    public void addParamData(short subIndex, byte[] data){
        this.parameters.add(new ParameterData(subIndex, data));
    }

    public void addParamData(ParameterData data){
        this.parameters.add(data);
    }


    public List<ParameterData>getParamData(){
        // Returns the live list, so changes made by the caller alter what is encoded.
        return parameters;
    }

    public int getNumSubIndexes(){
        return parameters.size();
    }

    public void clearParamData(){
        this.parameters.clear();
    }

    @Override
    protected byte[] getEnclosedData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeShort(this.parameterIndex);
            // The size is written as set and is not compared with each entry's length; decode
            // reads parameterSize bytes per entry, so every entry must have that length for the
            // message to round-trip.
            dos.writeShort(this.parameterSize);
            dos.writeShort(this.parameters.size());
            for(ParameterData data:this.parameters){
                dos.writeShort(data.getSubIndex());
                // With a size of 4 and two 4-byte entries, the payload is 6 + 2*(2+4) = 18 bytes.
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
            ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
            this.parameterIndex = bb.getShort();
            this.parameterSize = bb.getShort();
            this.numSubIndexes = bb.getShort();
            // A new list is assigned rather than clearing the old one, so a list handed out
            // earlier by getParamData keeps its old entries.
            this.parameters = new ArrayList<>();
            for (int i = 0; i < this.numSubIndexes; i++) {
                short subIndex = bb.getShort();
                // A size of 0x8000 or more is negative as a short, so the allocation throws
                // NegativeArraySizeException, which the catch below reports as a decode failure.
                byte[] paramData = new byte[this.parameterSize];
                bb.get(paramData);
                this.parameters.add(new ParameterData(subIndex, paramData));
            }
            if(this.numSubIndexes != this.parameters.size()){
                throw new OpenDecodeException("failed to decode. Number of sub-index is incoherent.");
            }

        }catch(Exception e){
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    @Override
    public String toString() {
        return "SEQ: " + super.getSequence() + " MTP: 0x" + Integer.toHexString(this.getMessageType()) + " PMI: 0x" +  Integer.toHexString(this.parameterIndex) + " NSI: 0x" + Integer.toHexString(this.parameters.size());
    }
}
