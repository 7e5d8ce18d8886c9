package br.com.jalnotor.protocol.open.app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 *  An single Open Variable data, containing an ID and a data value.
 *  It can be encoded to a byte array.
 */
public class OpenVar {

    public static final short OPEN_VAR_INDEX_BATTERY_VOLTAGE =  4;

    public static final short OPEN_VAR_INDEX_CURRENT_DATE    = 13;
    public static final short OPEN_VAR_INDEX_GPS_STATUS      = 20;
    public static final short OPEN_VAR_INDEX_IGNITION_STATUS = 27;
    public static final short OPEN_VAR_INDEX_MOTION_STATUS   = 32;
    public static final short OPEN_VAR_INDEX_MSG_BUFFER_STATUS  = 33;
    public static final short OPEN_VAR_INDEX_GPS_INFO        = 34;

    public short getIndex() {
        return index;
    }

    /**
     * Each entry pairs an index with the expected data length in bytes; UNKNOWN is the fallback
     * for unmatched indexes.
     */
    public enum Type {
        OPEN_VAR_BATTERY_VOLTAGE( (short) 4, 2, "OPEN_VAR_BATTERY_VOLTAGE", 1f),
        OPEN_VAR_CURRENT_DATE(    (short)13, 2, "OPEN_VAR_CURRENT_DATE", 0f),
        OPEN_VAR_GPS_STATUS(      (short)20, 1, "OPEN_VAR_GPS_STATUS", 0f),
        OPEN_VAR_IGNITION_STATUS( (short)27, 1, "OPEN_VAR_IGNITION_STATUS", 0f),
        OPEN_VAR_MOTION_STATUS(   (short)32, 1, "OPEN_VAR_MOTION_STATUS", 0f),
        OPEN_VAR_MSG_BUFFER_STATUS((short)33, 1, "OPEN_VAR_MSG_BUFFER_STATUS", 0f),
        OPEN_VAR_GPS_INFO(        (short)34,20, "OPEN_VAR_GPS_INFO", 0f),
        OPEN_VAR_UNKNOWN(         (short)0,0,"-", 0f);

        private short index;
        private int dataLength;
        private String name;
        private float unit;

        Type(short index, int dataLength, String name, float unit){
            this.index = index;
            this.dataLength = dataLength;
            this.name = name;
            this.unit = unit;
        }

        public short getIndex() {
            return index;
        }

        public int getDataLength() {
            return dataLength;
        }

        public String getName() {
            return name;
        }

        public float getUnit() {
            return unit;
        }

        /**
         * An index with no match, including 0, returns OPEN_VAR_UNKNOWN.
         */
        public static Type valueOf(short index){
            for(Type type:Type.values()){
                if(index == type.index)return type;
            }
            return OPEN_VAR_UNKNOWN;
        }
    }

    protected short index;
    protected byte[] data;
    protected int dataLength;
    protected String name;

    /**
     * Creates an Open Var of the given type.
     */
    public OpenVar(Type type) {
        // Only the name and index are taken from the type; dataLength stays 0 until setData is
        // called.
        setName(type.getName());
        this.index = type.index;
    }

    public OpenVar(short index){
        this.index = index;
    }

    /**
     * Throws NullPointerException before setData is called, and lengths above 127 come back
     * negative.
     */
    public byte getDataLength() {
        return (byte)this.data.length;
    }

    public byte[] getData() {
        return data;
    }

    public void setId(short index){
        this.index = index;
    }

    /**
     * Set Open Var data by incoming byte array.
     * @param bytes data be copied.
     */
    public void setData(byte[] bytes) {
        // Copies the array, so later changes to the caller's array do not affect this var.
        this.data = Arrays.copyOf(bytes, bytes.length);
        this.dataLength = this.data.length;
    }

    /**
     * Get data as big endian integer.
     * @return integer representation of data.
     */
    public long getDataInt(){
        long ret = 0;
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        switch(data.length){
            case 1:
                // The mask keeps the value unsigned, so 0xFF gives 255 rather than -1.
                ret = bb.get() & 0xff;
                break;
            case 2:
                ret = bb.getShort() & 0xffff;
                break;
            case 4:
                ret = bb.getInt() & 0xffffffffL;
                break;
            case 8:
                ret = bb.getLong();
                break;
        }
        return ret;
    }

    protected byte[] getEnclosedData(){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            // The layout is index, length, data: two big-endian shorts and then the raw bytes.
            dos.writeShort(index);
            dos.writeShort(dataLength);
            if(this.data != null){
                dos.write(this.data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();

    }

    /**
     * Get the name of this Open Var.
     * @return The name information about this Open Var.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of this Open Var.
     * @param name Attach a name information to this Open Var.
     */
    protected void setName(String name) {
        this.name = name;
    }
}
