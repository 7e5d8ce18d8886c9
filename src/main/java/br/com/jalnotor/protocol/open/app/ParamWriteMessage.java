/*
 * Writes a parameter (type 0x16) with a list of sub-index and value pairs, all encoded with one
 * shared value size. Adding entries through addParamData keeps parameterSize and numSubIndexes in
 * step with the list, taking the size from the most recently added entry. getEnclosedData then
 * writes the index, the size and the count as big-endian 16-bit fields, followed by each sub-index
 * and its bytes. decode reads that layout back, taking exactly parameterSize bytes per entry.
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

public class ParamWriteMessage extends ApplicationMessage {

    public static final byte MTP_PRW = 0x16;

    private short parameterIndex;
    private short parameterSize;
    private short numSubIndexes;
    private List<ParameterData> parameters = new ArrayList<>();

    public ParamWriteMessage() {
        super(MTP_PRW);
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
        // A later addParamData overwrites this value with the added entry's length, so call this
        // after adding data when another size is needed.
        this.parameterSize = parameterSize;
    }

    public void addParamData(short subIndex, byte[] data){
        addParamData(new ParameterData(subIndex, data));
    }

    /**
     * Attach parameter data for Write message.
     * parameterSize and numSubIndexes are redundancies set here.
     * @param data Parameter data to be write.
     */
    public void addParamData(ParameterData data){
        this.parameters.add(data);
        // The last entry wins: adding a 4-byte value and then a 2-byte value leaves the size at 2,
        // and decode would then read only 2 bytes per entry.
        this.parameterSize = (short) data.getSize();
        this.numSubIndexes = (short) this.parameters.size();
    }

    /**
     * Each item goes through the single-entry method, so the size ends up as the last item's
     * length; an empty list changes nothing.
     */
    public void addParamData(List<ParameterData> data){
        for(ParameterData item : data){
            addParamData(item);
        }
    }

    /**
     * Returns the live list; adding to it directly skips the size and count updates.
     */
    public List<ParameterData>getParamData(){
        return parameters;
    }


    public int getNumSubIndexes(){
        return parameters.size();
    }

    /**
     * Only the list is emptied; parameterSize and numSubIndexes keep their last values.
     */
    public void clearParamData(){
        this.parameters.clear();
    }

    @Override
    protected byte[] getEnclosedData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeShort(this.parameterIndex);
            dos.writeShort(this.parameterSize);
            // The count comes from the list, not from numSubIndexes.
            dos.writeShort(this.parameters.size());
            for(ParameterData data:this.parameters){
                dos.writeShort(data.getSubIndex());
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
            this.parameters = new ArrayList<>();
            for (int i = 0; i < this.numSubIndexes; i++) {
                short subIndex = bb.getShort();
                // Sizes of 0x8000 or more are negative as shorts, so the allocation throws and the
                // catch below reports a decode failure.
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
