/*
 * Holds one sub-index and its raw value bytes for the parameter read and write messages; the array
 * is stored by reference, so later changes to it show up when the message is encoded.
 */
package br.com.jalnotor.protocol.open.app;

public class ParameterData {

    private short subIndex;
    private byte[] data;

    public ParameterData(short subIndex, byte[] data) {
        super();
        this.subIndex = subIndex;
        this.data = data;
    }

    /**
     * Creates a zero-filled value of the given length, with sub-index 0.
     */
    public ParameterData(short size){
        this.data = new byte[size];
    }

    public short getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(short subIndex) {
        this.subIndex = subIndex;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setData(short subIndex, byte[] data) {
        this.subIndex = subIndex;
        this.data = data;
    }

    public int getSize(){
        return this.data.length;
    }
}
