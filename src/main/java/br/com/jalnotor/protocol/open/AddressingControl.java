/*
 * Builds, serializes and parses an addressing control block. The block is a flag byte followed by
 * optional source and destination device type and ID fields and an optional counted list of
 * retransmitters. Each setter keeps the flag byte in step with its field, setting the bit for a
 * nonzero value and clearing it for zero. length, toBytes and decode all test the same bits in the
 * same field order. Types take one byte and IDs four, big-endian.
 */
package br.com.jalnotor.protocol.open;

import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AddressingControl {

    /**
     * Bit masks within the flag byte; 0x01 is not used by this class.
     */
    public static final byte BIT_SDT = (byte) 0x80;    //sending device type
    public static final byte BIT_SID = (byte) 0x40;    //sending device ID
    public static final byte BIT_DDT = 0x20;           //destination device type
    public static final byte BIT_DID = 0x10;           //destination device ID
    public static final byte BIT_RDT = 0x08;           //retransmitter devices type
    public static final byte BIT_RID = 0x04;           //retransmitter devices id
    public static final byte BIT_INCLUDE_RT = 0x02;    //indicates that retransmitters should be included

    /**
     * Retransmitter count, kept separately from retrDevices.size(). putRetransmitter increments
     * it, decode sets it, removeAllRetransmitters zeroes it, and toBytes writes it as the count
     * byte.
     */
    private byte numRetDeviceId;
    /**
     * The flag byte; toBytes writes it first and unconditionally.
     */
    private byte value;

    private byte srcDevType;
    private int srcDevId;
    private byte dstDevType;
    private int dstDevId;
    private List<Device> retrDevices = new ArrayList<>();

    public byte getSourceDeviceType() {
        return srcDevType;
    }

    public void setSourceDeviceType(byte deviceType) {
        srcDevType = deviceType;
        // Zero means absent. Clearing the bit drops this byte from length, toBytes and decode, so
        // a type of 0 is never sent explicitly.
        if (deviceType == 0) {
            unsetBitFlag(BIT_SDT);
        } else {
            setBitFlag(BIT_SDT);
        }
    }

    public int getSourceDeviceId() {
        return srcDevId;
    }

    public void setSourceDeviceID(int id) {
        srcDevId = id;
        if (id == 0) {
            unsetBitFlag(BIT_SID);
        } else {
            setBitFlag(BIT_SID);
        }
    }

    public void setSourceDevice(Device device) {
        setSourceDeviceType(device.getType());
        setSourceDeviceID(device.getId());
    }

    /**
     * Builds a new Device on each call, so changes to it do not reach this object.
     */
    public Device getSourceDevice() {
        return new Device(srcDevId, srcDevType);
    }

    public byte getDestDeviceType() {
        return dstDevType;
    }

    public void setDestDeviceType(byte type) {
        dstDevType = type;
        if (type == 0) {
            unsetBitFlag(BIT_DDT);
        } else {
            setBitFlag(BIT_DDT);
        }
    }

    public int getDestDeviceId() {
        return dstDevId;
    }

    public void setDestDeviceID(int id) {
        dstDevId = id;
        if (id == 0) {
            unsetBitFlag(BIT_DID);
        } else {
            setBitFlag(BIT_DID);
        }
    }

    public void setDestDevice(Device device) {
        setDestDeviceType(device.getType());
        setDestDeviceID(device.getId());
    }

    public Device getDestDevice() {
        return new Device(dstDevId, dstDevType);
    }

    public byte getNumRetDevices() {
        return numRetDeviceId;
    }

    /**
     * Silently ignored unless retransmitter inclusion is enabled. It sets neither RDT nor RID, so
     * added devices are counted but serialized only after setRDTPresence or setRIDPresence turns a
     * bit on.
     */
    public void putRetransmitter(Device device) {

        if (!isFlagSet(BIT_INCLUDE_RT))
            return;

        retrDevices.add(device);
        numRetDeviceId++;
    }

    /**
     * Clears RDT and RID but leaves BIT_INCLUDE_RT as it was.
     */
    public void removeAllRetransmitters() {
        retrDevices.clear();
        unsetBitFlag(BIT_RDT);	// retransmitter type
        unsetBitFlag(BIT_RID);	// retransmitter ID
        numRetDeviceId = 0;
    }

    /**
     * Returns the live list; adding to it directly does not change the count.
     */
    public List<Device> getRetransmitters() {
        return retrDevices;
    }

    public void setRIDPresence(boolean ridPresence) {
        if (ridPresence) {
            setBitFlag(BIT_RID);
        } else {
            unsetBitFlag(BIT_RID);
        }
    }

    public void setRDTPresence(boolean rdtPresence) {
        if (rdtPresence) {
            setBitFlag(BIT_RDT);
        } else {
            unsetBitFlag(BIT_RDT);
        }
    }

    public void enableRetInclusion(boolean enabled) {
        if (enabled) {
            setBitFlag(BIT_INCLUDE_RT);
        } else {
            unsetBitFlag(BIT_INCLUDE_RT);
        }
    }

    public byte getValue() {
        return value;
    }

    /**
     * Example: SDT and DID set with no retransmitter bits gives 1 + 1 + 4 = 6. Adding RDT and RID
     * with 2 retransmitters adds 1 + 2 + 8 = 11, for 17.
     */
    public int length() {
        int length = 1;

        if (isFlagSet(BIT_SDT)) {
            length++;
        } //1byte

        if (isFlagSet(BIT_SID)) {
            length += 4;
        } //4bytes

        if (isFlagSet(BIT_DDT)) {
            length++;
        } //1byte

        if (isFlagSet(BIT_DID)) {
            length += 4;
        } //4byte

        // A count byte is counted whenever RDT or RID is set, even if no retransmitters exist.
        if (isFlagSet(BIT_RID) || isFlagSet(BIT_RDT)) {	//ADCRLength
            length++;

            if (isFlagSet(BIT_RDT) && numRetDeviceId > 0) {
                length += numRetDeviceId;
            } // 1byte x numRetDeviceId

            if (isFlagSet(BIT_RID) && numRetDeviceId > 0) {
                length += (4 * numRetDeviceId);
            } // 4bytes x numRetDeviceId
        }

        return length;
    }

    /**
     * The write order must match decode: flag, SDT, SID, DDT, DID, then the count, then type and
     * ID for each retransmitter. DataOutputStream.writeInt is big-endian, matching the ByteBuffer
     * order used in decode.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            //ADCValue
            dos.write(value);

            //SDT
            if (isFlagSet(BIT_SDT)) {
                dos.write(srcDevType);
            }

            //SID
            if (isFlagSet(BIT_SID)) {
                dos.writeInt(srcDevId);
            }

            //DDT
            if (isFlagSet(BIT_DDT)) {
                dos.write(dstDevType);
            }

            //DID
            if (isFlagSet(BIT_DID)) {
                dos.writeInt(dstDevId);
            }

            if (isFlagSet(BIT_RID) || isFlagSet(BIT_RDT)) {
                //ADCLength
                dos.write(numRetDeviceId);

                // Only the first numRetDeviceId entries are written; Math.max keeps a negative
                // count from giving subList an end below zero.
                for (Device dev : retrDevices.subList(0, Math.max(numRetDeviceId, 0))) {
                    if (isFlagSet(BIT_RDT)) {
                        dos.write(dev.getType());
                    }
                    if (isFlagSet(BIT_RID)) {
                        dos.writeInt(dev.getId());
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("error on convert to byte array");
        }
        return baos.toByteArray();
    }

    public boolean isFlagSet(byte bitValue) {
        // True only when every bit of the mask is set; with the single-bit masks above, that is a
        // plain bit test.
        return (value & bitValue) == bitValue;
    }

    private void setBitFlag(byte bitValue) {
        value = (byte) (value | bitValue);
    }

    private void unsetBitFlag(byte bitValue) {
        // ~bitValue is computed as an int; the cast back keeps the low 8 bits, so only that one
        // bit ends up cleared.
        value = (byte) (value & (~bitValue));
    }

    /**
     * Parses from index 0 and leaves any trailing bytes unread. Running out of bytes raises a
     * runtime exception, which is rethrown as OpenDecodeException carrying its message.
     */
    public void decode(byte[] bytes) throws OpenDecodeException {
        try {
            ByteBuffer shortBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);

            value = shortBuffer.get();

            if (isFlagSet(BIT_SDT)) {
                srcDevType = shortBuffer.get();
            }
            if (isFlagSet(BIT_SID)) {
                srcDevId = shortBuffer.getInt();
            }

            if (isFlagSet(BIT_DDT)) {
                dstDevType = shortBuffer.get();
            }
            if (isFlagSet(BIT_DID)) {
                dstDevId = shortBuffer.getInt();
            }

            // A count byte is read only when RID or RDT is set; otherwise no retransmitters
            // are present.
            numRetDeviceId = 0;
            // A fresh list replaces the old one rather than clearing it, so a list obtained
            // earlier from getRetransmitters keeps its old entries.
            retrDevices = new ArrayList<>();
            if (isFlagSet(BIT_RID) || isFlagSet(BIT_RDT)) {
                numRetDeviceId = shortBuffer.get();
            }

            // The count byte is signed, so values 0x80 to 0xFF read as negative and skip the loop.
            if (numRetDeviceId > 0) {
                boolean isRdtSet = isFlagSet(BIT_RDT);
                boolean isRidSet = isFlagSet(BIT_RID);

                // read retransmitters
                for (int i = 0; i < numRetDeviceId; i++) {
                    // A field whose flag is clear stays at INVALID_ID or TYPE_UNKNOWN.
                    Device device = new Device();
                    if (isRdtSet) {
                        device.setType(shortBuffer.get());
                    }
                    if (isRidSet) {
                        device.setId(shortBuffer.getInt());
                    }

                    retrDevices.add(device);
                }
            }
        } catch (Exception e) {
            throw new OpenDecodeException("ADC fields are inconsistent. " + e.getMessage());
        }
    }
}
