/*
 * Checks PMP framing: a payload full of reserved characters becomes a $-prefixed frame with the
 * PPSTo header and an escaped body, and decodes back to the same type and bytes. Broken frames
 * must fail with the matching PmpDecodeException error code, while a frame with no checksum part
 * still decodes.
 */
package br.com.jalnotor.protocol.pmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PmpTest {

    @Test
    public void encodeThenDecodeKeepsTypeAndEscapedPayload() throws Exception {
        byte[] payload = {0x01, '$', '\r', '\n', '*', '%', '@', 0x7F};
        byte[] frame = Pmp.encode(new Pmp.PmpData(Pmp.MessageType.OPEN, payload));

        assertEquals('$', frame[0]);
        assertEquals("PPSTo", new String(frame, 1, 5));
        // Index 6 is the first body byte and the last five are the checksum trailer and line end,
        // so only the body is scanned.
        for (int i = 6; i < frame.length - 5; i++) {
            if (frame[i] == '$' || frame[i] == '*' || frame[i] == '\r' || frame[i] == '\n') {
                fail("reserved byte left raw at " + i);
            }
        }
        Pmp.PmpData decoded = Pmp.decode(frame);
        assertEquals(Pmp.MessageType.OPEN, decoded.getType());
        assertArrayEquals(payload, decoded.getData());
    }

    @Test
    public void badFramesAreRejectedWithTheirErrorCode() {
        byte[] frame = Pmp.encode(new Pmp.PmpData(Pmp.MessageType.CAN, new byte[]{1, 2, 3}));
        byte[] corrupted = frame.clone();
        // Flips one bit in the body, turning payload byte 2 into 3, which only the checksum can
        // catch.
        corrupted[7] ^= 0x01;
        assertDecodeFails(corrupted, PmpDecodeException.ErrorCode.CHECKSUM_ERROR);
        assertDecodeFails("XPPSTo123".getBytes(), PmpDecodeException.ErrorCode.MESSAGE_FORMAT);
        assertDecodeFails("$ABCDE123".getBytes(), PmpDecodeException.ErrorCode.HEADER_UNMATCH);
        assertDecodeFails("$PPSTo*00\r\n".getBytes(), PmpDecodeException.ErrorCode.DATA_NOT_FOUND);
    }

    @Test
    public void frameWithoutChecksumIsAccepted() throws Exception {
        // With no '*' part, the letter after PPST picks the type, c for CAN, and the bytes up to
        // the line end are the data.
        Pmp.PmpData decoded = Pmp.decode("$PPSTcAB\r\n".getBytes());
        assertEquals(Pmp.MessageType.CAN, decoded.getType());
        assertArrayEquals("AB".getBytes(), decoded.getData());
    }

    private static void assertDecodeFails(byte[] raw, PmpDecodeException.ErrorCode code) {
        try {
            Pmp.decode(raw);
            fail("decoded " + new String(raw));
        } catch (PmpDecodeException e) {
            assertEquals(code, e.getError());
        }
    }
}
