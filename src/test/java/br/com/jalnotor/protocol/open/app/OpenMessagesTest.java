/*
 * Round-trips the OPEN application message types: each is filled through setters, encoded, decoded
 * into a new instance by roundTrip, and checked byte for byte and through its getters. Other tests
 * cover a list longer than 127 entries, the date, GPS and status fields of events and tracker
 * status, the text of a CAN date variable, the file-transfer messages, and truncated payloads that
 * must raise OpenDecodeException.
 */
package br.com.jalnotor.protocol.open.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;
import br.com.jalnotor.protocol.open.util.GpsCondition;
import br.com.jalnotor.protocol.open.util.LatLng;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * Each OPEN message type is built with its setters, encoded, decoded into a fresh instance and
 * read back through its getters; the fresh instance must also encode to the same bytes.
 */
public class OpenMessagesTest {

    /**
     * Four distinct bytes, so the expected hex in the command test shows the sequence written
     * first and big-endian, as 01020304.
     */
    private static final int SEQ = 0x01020304;

    /**
     * Sets the shared sequence, decodes the sent bytes into fresh, and requires fresh to report
     * the same sequence and type and to re-encode to identical bytes, so a field the decoder drops
     * or misreads fails here even when no getter checks it; fresh is returned for field-level
     * assertions.
     */
    private static <T extends ApplicationMessage> T roundTrip(ApplicationMessage sent, T fresh)
            throws OpenDecodeException {
        sent.setSequence(SEQ);
        byte[] bytes = sent.getApplicationData();
        fresh.decode(bytes);
        assertEquals(SEQ, fresh.getSequence());
        assertEquals(sent.getMessageType(), fresh.getMessageType());
        assertArrayEquals(bytes, fresh.getApplicationData());
        return fresh;
    }

    @Test
    public void requestsResponsesAndCommands() throws Exception {
        CommandMessage cmd = new CommandMessage(0x40);
        cmd.setCommandData(0x1234, 0x5678);
        CommandMessage cmdBack = roundTrip(cmd, new CommandMessage());
        // Tracing the expected hex: 01020304 is the sequence, the bytes 06 00 40 carry the message
        // type and command type 0x40, and 1234 and 5678 are the two data values, each two bytes
        // high byte first.
        assertEquals("010203040600401234" + "5678", Converter.bytesToCharSequence(cmd.getApplicationData()));
        assertEquals(0x40, cmdBack.getCommandType());
        assertEquals(0x5678, cmdBack.getCommandData2());

        CommandLocalDevMessage local = new CommandLocalDevMessage(0x1007);
        local.setParameters(1, 2);
        CommandLocalDevMessage localBack = roundTrip(local, new CommandLocalDevMessage());
        assertEquals(0x1007, localBack.getCommandId());
        assertEquals(2, localBack.getParameter2());

        ParamReadMessage read = new ParamReadMessage();
        read.setParamIndex((short) 0x20);
        // Two sub-indexes under one index; decode must rebuild them in the order added, as the
        // array comparison needs.
        read.addParamSubIndexes((short) 1, (short) 2);
        ParamReadMessage readBack = roundTrip(read, new ParamReadMessage());
        assertEquals(0x20, readBack.getParamIndex());
        assertArrayEquals(new short[]{1, 2}, readBack.getParamSubIndexes());

        ParamReadResponseMessage response = new ParamReadResponseMessage();
        response.setParamIndex((short) 33);
        // Both data blocks added below are four bytes long, matching the declared parameter size.
        response.setParameterSize((short) 4);
        response.addParamData((short) 1, new byte[]{0, 0, 1, 0});
        response.addParamData((short) 2, new byte[]{0x10, 0x0D, 0, 0});
        ParamReadResponseMessage responseBack = roundTrip(response, new ParamReadResponseMessage());
        assertEquals(33, responseBack.getParamIndex());
        assertEquals(2, responseBack.getParamData().get(1).getSubIndex());
        assertArrayEquals(new byte[]{0x10, 0x0D, 0, 0}, responseBack.getParamData().get(1).getData());

        ParamWriteMessage write = new ParamWriteMessage();
        write.setParamIndex((short) 7);
        write.addParamData((short) 1, new byte[]{5, 6});
        ParamWriteMessage writeBack = roundTrip(write, new ParamWriteMessage());
        // No size was set on the write message, yet the size read back is 2, the length of its one
        // data block.
        assertEquals(2, writeBack.getParameterSize());
        assertArrayEquals(new byte[]{5, 6}, writeBack.getParamData().get(0).getData());

        VarReadRequestMessage varRead = new VarReadRequestMessage();
        varRead.addVri((short) 0x101A);
        varRead.addVri((short) 0x14);
        assertEquals(Arrays.asList((short) 0x101A, (short) 0x14), roundTrip(varRead, new VarReadRequestMessage()).getVri());

        VarReadResponseMessage vars = new VarReadResponseMessage();
        // One entry with an explicit length of 2 and one built from 17 text bytes alone, so both
        // constructor forms pass through encode and decode.
        vars.addCanData(new CanVar(CanVar.CAN_VAR_INDEX_SPEED, 2, new byte[]{0x19, 0}));
        vars.addCanData(new CanVar(CanVar.CAN_VAR_INDEX_VEHICLE_ID, "1HGCM82633A004352".getBytes()));
        VarReadResponseMessage varsBack = roundTrip(vars, new VarReadResponseMessage());
        assertEquals(2, varsBack.getCanVarList().size());
        assertEquals(CanVar.CAN_VAR_INDEX_SPEED, varsBack.getCanVarList().get(0).getIndex());
        // The two bytes 0x19, 0x00 are read high byte first, giving 0x1900.
        assertEquals(0x1900, varsBack.getCanVarList().get(0).getDataInt());
        assertEquals("1HGCM82633A004352", new String(varsBack.getCanVarList().get(1).getData()));

        NotificationLocalMessage note = new NotificationLocalMessage(NotificationLocalMessage.TYPE_LOCAL_EVENT);
        note.setParameter(0x1234);
        // Built with type 0, so the TYPE_LOCAL_EVENT check below proves the type comes from the
        // decoded bytes.
        NotificationLocalMessage noteBack = roundTrip(note, new NotificationLocalMessage(0));
        assertEquals(NotificationLocalMessage.TYPE_LOCAL_EVENT, noteBack.getType());
        assertEquals(0x1234, noteBack.getParameter());

        EncapsulatedMessage enc = new EncapsulatedMessage();
        enc.setProtocolType(EncapsulatedMessage.PCT_OPEN_IAM);
        enc.encapsulate(new byte[]{1, 2, 3});
        EncapsulatedMessage encBack = roundTrip(enc, new EncapsulatedMessage());
        assertEquals(EncapsulatedMessage.PCT_OPEN_IAM, encBack.getProtocolType());
        assertArrayEquals(new byte[]{1, 2, 3}, encBack.getEncapsulateMessage());

        FmsRequestMessage fmsRequest = new FmsRequestMessage();
        // Requests carry only SPN ids; getSpn(1) must return 190, the second one added, so
        // decoding keeps the order.
        fmsRequest.addSpn(new SpnData(84));
        fmsRequest.addSpn(new SpnData(190));
        assertEquals(190, roundTrip(fmsRequest, new FmsRequestMessage()).getSpn(1).getId());

        FmsResponseMessage fmsResponse = new FmsResponseMessage();
        fmsResponse.addSpn(new SpnData(190, new byte[]{0x20, 0x1C}));
        FmsResponseMessage fmsBack = roundTrip(fmsResponse, new FmsResponseMessage());
        assertEquals(190, fmsBack.getSpn(0).getId());
        assertArrayEquals(new byte[]{0x20, 0x1C}, fmsBack.getSpn(0).getData());
    }

    @Test
    public void varReadRequestWithOver127IndicesRoundTrips() throws Exception {
        VarReadRequestMessage varRead = new VarReadRequestMessage();
        // 130 entries pass 127, the largest signed byte, so a count read as a signed byte would
        // come back negative and the list could not be rebuilt to 130 entries.
        for (short i = 0; i < 130; i++) {
            varRead.addVri(i);
        }
        assertEquals(130, roundTrip(varRead, new VarReadRequestMessage()).getVri().size());
    }

    @Test
    public void eventsAndTrackerStatusCarryTheirData() throws Exception {
        DateTimeEvent when = new DateTimeEvent();
        when.set(2024, 2, 15, 13, 45, 30); // 15 March 2024, month 0-based as Calendar.MONTH
        // The expected millis are the fields set above read as UTC, so encoding to an int and
        // rebuilding through the int constructor must keep whole seconds with no local time-zone
        // shift.
        assertEquals(1710510330000L, new DateTimeEvent(when.encode()).getTimeInMillis());

        EventWithAIMessage event = new EventWithAIMessage();
        event.setDateTimeEvent(when);
        Event motion = new Event(Event.EVENT_INDEX_MOTION_START);
        motion.setEventData(new byte[]{7});
        event.setEvent(motion);
        AdditionalInformation speed = new AdditionalInformation(AdditionalInformation.AI.AI_CAN_SPEED);
        speed.setAid(new byte[]{0x19, 0});
        // An AI of event type nests a whole event in its data: the first two bytes give the event
        // index and the rest, 0x32, its data, which getEvent must rebuild after decoding.
        AdditionalInformation nested = new AdditionalInformation(AdditionalInformation.AI.AI_EVENT);
        nested.setAid(new byte[]{0, (byte) Event.EVENT_INDEX_IGNITION_ON, 0x32});
        event.getAiList().add(speed);
        event.getAiList().add(nested);
        EventWithAIMessage eventBack = roundTrip(event, new EventWithAIMessage());
        assertEquals(1710510330000L, eventBack.getDateTimeEvent().getTimeInMillis());
        assertEquals(Event.EVENT_INDEX_MOTION_START, eventBack.getEvent().getEventIndex());
        assertArrayEquals(new byte[]{7}, eventBack.getEvent().getEventData());
        assertEquals(AdditionalInformation.AI_INDEX_CAN_SPEED, eventBack.getAiList().get(0).getAii());
        assertEquals(0x1900, eventBack.getAiList().get(0).getDataInt());
        Event nestedBack = eventBack.getAiList().get(1).getEvent();
        assertEquals(Event.EVENT_INDEX_IGNITION_ON, nestedBack.getEventIndex());
        assertArrayEquals(new byte[]{0x32}, nestedBack.getEventData());

        TrackerStatus ignition = new TrackerStatus();
        ignition.setIgnitionOn(true);

        TrackerStatusMessage tracker = new TrackerStatusMessage();
        tracker.setDateTimeEvent(when);
        tracker.setLatitude(new LatLng(0x80960000));
        // Speed is set as the raw byte 27, but the getter reports 50, which is 27 × 1.852 rounded,
        // so the value read back is converted rather than echoed.
        tracker.setSpeed((byte) 27);
        tracker.setAltitude((short) 812);
        tracker.getGpsCondition().decode(0x0F09); // HDOP 1.5, 9 satellites
        // Only the ignition flag is set on the status block; decoding must keep it on.
        tracker.setStatus(ignition);
        TrackerStatusMessage trackerBack = roundTrip(tracker, new TrackerStatusMessage());
        assertEquals(-2.5f, trackerBack.getLatitude().toFloat(), 0.0001f);
        assertEquals(50, trackerBack.getSpeed()); // 27 knots
        assertEquals(812, trackerBack.getAltitude());
        GpsCondition gps = trackerBack.getGpsCondition();
        assertEquals(9, gps.getSattelites());
        assertEquals(1.5f, gps.getHdop(), 0.0001f);
        assertTrue(trackerBack.getStatus().isIgnitionOn());
    }

    @Test
    public void currentDateVarBuiltFromItsTypeShowsTheDate() {
        DateTimeEvent when = new DateTimeEvent();
        when.set(2024, 2, 15, 13, 45, 30);
        // Built from its type alone, the variable needs a data array of at least four bytes or
        // putInt throws; writing the date through the ByteBuffer wrapper shows in stringValue only
        // because getData hands back the array the variable reads.
        CanVar date = new CanVar(CanVar.Type.OPEN_VAR_CURRENT_DATE);
        ByteBuffer.wrap(date.getData()).putInt(when.encode());
        assertEquals(when.toString(), date.stringValue());
    }

    @Test
    public void fileTransferAndCheckMessages() throws Exception {
        BeginFileTransfer begin = new BeginFileTransfer(null, 0);
        begin.setFD(BeginFileTransfer.FD_AGPS);
        // 70000 exceeds 65535, so the file size field must be wider than 16 bits to round-trip.
        begin.setSZF(70000);
        BeginFileTransfer beginBack = roundTrip(begin, new BeginFileTransfer(null, 0));
        assertEquals(BeginFileTransfer.FD_AGPS, beginBack.getFD());
        assertEquals(70000, beginBack.getSZF());

        TransferFileSegment segment = new TransferFileSegment(null, 0);
        segment.setFD(TransferFileSegment.FD_AGPS);
        // Segment size 3 matches the three data bytes set below.
        segment.setSZF((short) 3);
        segment.setOFS(512);
        segment.setDFS(new byte[]{9, 8, 7});
        TransferFileSegment segmentBack = roundTrip(segment, new TransferFileSegment(null, 0));
        assertEquals(512f, segmentBack.getOFS(), 0f);
        assertArrayEquals(new byte[]{9, 8, 7}, segmentBack.getDFS());

        CheckFile check = new CheckFile(null, 0);
        check.setFD(CheckFile.FD_AGPS);
        // Set through setOFS but read back through getSFZ, both reaching the same value, 70000.
        check.setOFS(70000);
        check.setCVD((short) 0x4B37);
        CheckFile checkBack = roundTrip(check, new CheckFile(null, 0));
        assertEquals(70000, checkBack.getSFZ());
        assertEquals(0x4B37, checkBack.getCVD());

        CheckFileTransfer transfer = new CheckFileTransfer();
        CheckFileTransfer.FileCheck fileCheck = new CheckFileTransfer.FileCheck(CheckFileTransfer.FD_AGPS);
        fileCheck.setSZF(70000);
        fileCheck.setCVD((short) 0x4B37);
        transfer.addFileCheck(fileCheck);
        // The count is set by hand to match the single check added; only that count is asserted
        // after decoding.
        transfer.setNFD((byte) 1);
        assertEquals(1, roundTrip(transfer, new CheckFileTransfer()).getNFD());
    }

    @Test
    public void truncatedPayloadsAreRejected() {
        // Each payload starts with sequence 1 and the message's type byte, then stops early: the
        // command ends one byte into its first data value, the parameter response declares size 4
        // but runs out before a full entry, and the variable response's entry promises more bytes
        // than remain.
        byte[][] cut = {
                {0, 0, 0, 1, CommandMessage.MTP_CMD, 0, 0x40, 0x12},
                {0, 0, 0, 1, ParamReadResponseMessage.MTP_PRR, 0, 32, 0, 4, 0, 1, 0, 1, 0, 0},
                {0, 0, 0, 1, VarReadResponseMessage.MTP_VRR, 1, 0x10, 0x02, 0, 2, 0x19},
        };
        ApplicationMessage[] decoders = {new CommandMessage(), new ParamReadResponseMessage(),
                new VarReadResponseMessage()};
        // decoders[i] pairs with cut[i]; only OpenDecodeException is caught, so an index exception
        // from reading past the end fails the test.
        for (int i = 0; i < cut.length; i++) {
            try {
                decoders[i].decode(cut[i]);
                fail("decoded " + decoders[i].getClass().getSimpleName());
            } catch (OpenDecodeException expected) {
            }
        }
    }
}
