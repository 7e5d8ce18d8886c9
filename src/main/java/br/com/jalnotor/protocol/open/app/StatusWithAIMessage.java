/*
 * Builds a status-with-additional-information application message, passing type code MTP_SAI to
 * the superclass. getEnclosedData writes a four-byte time value, one status byte, the item count
 * nai, then the aid bytes of the first nai items. setNai must run before addAi, because setNai
 * creates the list. decode passes the raw bytes to the superclass and turns any failure into an
 * OpenDecodeException.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class StatusWithAIMessage extends ApplicationMessage {

    public static final byte MTP_SAI = 0x05;


    private DateTimeEvent dateTimeEvent;
    private TrackerStatus trackerStatus;
    private byte nai;
    /**
     * Stays null until setNai creates it.
     */
    private ArrayList<AdditionalInformation> aiList;


    /*
     * default constructor
     */
    public StatusWithAIMessage() {
        super(MTP_SAI);
    }

    /*
     * Add new additional info on current status data
     */
    public boolean addAi(AdditionalInformation ai){
        // Before setNai there is no list, so the item is refused and false is returned.
        if(this.aiList == null)
            return false;

        return this.aiList.add(ai);
    }

    @Override
    protected byte[] getEnclosedData() {
        final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        final DataOutputStream dataOut = new DataOutputStream(bytesOut);

        try {
            dataOut.writeInt(this.dateTimeEvent.encode());
            // Only the low 8 bits of the encoded short are written; TrackerStatus uses bits 1 to
            // 7, so they all fit.
            dataOut.writeByte(this.trackerStatus.encode());
            dataOut.writeByte(this.nai);

            // The list must hold at least nai items or get throws IndexOutOfBoundsException; items
            // past nai are not written, and a negative nai writes none.
            for(int i=0; i<this.nai; i++)
                dataOut.write(this.aiList.get(i).getAid());

        } catch (IOException e) {
            // After the message is printed, whatever bytes were already written are still
            // returned.
            System.out.println("error on convert to byte array");
        }

        return bytesOut.toByteArray();
    }

    @Override
    public void decode(byte[] data) throws OpenDecodeException {

        // call super to decode and generate a good encloseddata array
        super.decode(data);

        // get data from (wrap) the clean enclosed data block
        try {
            final ByteBuffer buffer = ByteBuffer.wrap(super.getEnclosedData())
                    .order(ByteOrder.BIG_ENDIAN);

        } catch (Exception e) {
            throw new OpenDecodeException("failed to decode application message");
        }
    }

    public DateTimeEvent getDateTimeEvent() {
        return dateTimeEvent;
    }

    public void setDateTimeEvent(DateTimeEvent dateTimeEvent) {
        this.dateTimeEvent = dateTimeEvent;
    }

    public TrackerStatus getTrackerStatus() {
        return trackerStatus;
    }

    public void setTrackerStatus(TrackerStatus trackerStatus) {
        this.trackerStatus = trackerStatus;
    }

    public byte getNai() {
        return nai;
    }

    public void setNai(byte nai) {
        // Replaces any earlier list, dropping items added before. A negative nai makes the
        // ArrayList constructor throw IllegalArgumentException.
        this.aiList = new ArrayList<>(nai) ;
        this.nai = nai;
    }

    @Override
    public String toString() {
        return "SEQ: ";
    }
}
