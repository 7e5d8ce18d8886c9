/*
 * Checks the OPEN envelope end to end: a one-variable read request is wrapped, optionally
 * addressed and XXTEA-encrypted, then parsed back through a PMP frame or directly, and compared
 * field by field with what was sent. Each received envelope builds its acknowledgement, which is
 * parsed again to check that it keeps the request's id and sequence and swaps the devices. Short
 * or inconsistent byte arrays must fail with OpenDecodeException.
 */
package br.com.jalnotor.protocol.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import br.com.jalnotor.protocol.open.app.AckMessage;
import br.com.jalnotor.protocol.open.app.VarReadRequestMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.pmp.Pmp;

import java.util.Arrays;

import org.junit.Test;

/**
 * The OPEN envelope as the app and the device use it: built with OpenIamMessage, framed by PMP,
 * read back by OpenIamParser, and answered with createAckMessage.
 */
public class OpenIamTest {

    /**
     * Sixteen ASCII bytes, the 128-bit key size XXTEA uses; the same array goes to the sender and
     * the parser.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    /**
     * Envelope version 102 and id 123456 carrying a read request for the single index 0x101A; the
     * caller picks the sequence so the ack can be matched to it.
     */
    private static OpenIamMessage varRead(int sequence) {
        VarReadRequestMessage request = new VarReadRequestMessage();
        request.addVri((short) 0x101A);
        request.setSequence(sequence);
        OpenIamMessage iam = new OpenIamMessage((byte) 102);
        iam.setIdNumber(123456);
        iam.setAppMessage(request);
        return iam;
    }

    @Test
    public void envelopeThroughPmpParsesBackAndIsAckedBySequence() throws Exception {
        OpenIamMessage sent = varRead(41);
        // The envelope bytes travel as the data of an OPEN-typed PMP frame, so the parser sees
        // them only after Pmp.decode removes the framing.
        byte[] frame = Pmp.encode(new Pmp.PmpData(Pmp.MessageType.OPEN, sent.getBytes()));

        OpenIamMessage received = new OpenIamParser().parse(Pmp.decode(frame).getData());
        assertEquals(102, received.getVersion());
        assertEquals(123456, received.getIdNumber());
        assertEquals(41, received.getAppMessage().getSequence());
        assertEquals(VarReadRequestMessage.MTP_VRD, received.getAppMessage().getMessageType());
        assertArrayEquals(sent.getAppMessage().getApplicationData(), received.getAppMessage().getApplicationData());
        VarReadRequestMessage request = new VarReadRequestMessage();
        request.decode(received.getAppMessage().getApplicationData());
        assertEquals(Arrays.asList((short) 0x101A), request.getVri());

        OpenIamMessage ack = new OpenIamParser().parse(received.createAckMessage().getBytes());
        assertEquals(123456, ack.getIdNumber());
        assertEquals(AckMessage.MTP_ACK, ack.getAppMessage().getMessageType());
        assertEquals(41, ack.getAppMessage().getSequence());
        byte[] ackData = ack.getAppMessage().getApplicationData();
        assertEquals(VarReadRequestMessage.MTP_VRD, ackData[ackData.length - 1]); // the type it acknowledges
    }

    @Test
    public void addressedAndEncryptedEnvelope() throws Exception {
        OpenIamMessage sent = varRead(7);
        sent.getAddressingControl().setSourceDevice(new Device(5, Device.TYPE_TRACKER));
        sent.getAddressingControl().setDestDevice(new Device(99, Device.TYPE_LCDEVICE));
        sent.setXxteaKey(KEY);
        byte[] bytes = sent.getBytes();
        byte[] plain = sent.getAppMessage().getApplicationData();
        // The tail of the encoded envelope, as long as the plain application data, must differ
        // from that data, so the payload is not sent in the clear once a key is set.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(bytes, bytes.length - plain.length, bytes.length)));

        // Without the key the parser must throw OpenDecodeException; any other exception type
        // escapes the catch and fails the test.
        try {
            new OpenIamParser().parse(bytes);
            fail("encrypted frame parsed without a key");
        } catch (OpenDecodeException expected) {
        }
        OpenIamParser parser = new OpenIamParser();
        parser.setXxteaKey(KEY);
        OpenIamMessage received = parser.parse(bytes);
        assertArrayEquals(plain, received.getAppMessage().getApplicationData());
        assertEquals(5, received.getAddressingControl().getSourceDeviceId());
        assertEquals(Device.TYPE_LCDEVICE, received.getAddressingControl().getDestDeviceType());

        // The same keyed parser reads the ack, whose source is the request's destination (id 99)
        // and whose destination type is the request's source type.
        OpenIamMessage ack = parser.parse(received.createAckMessage().getBytes());
        assertEquals(7, ack.getAppMessage().getSequence());
        assertEquals(99, ack.getAddressingControl().getSourceDeviceId());
        assertEquals(Device.TYPE_TRACKER, ack.getAddressingControl().getDestDeviceType());
    }

    @Test
    public void shortOrInconsistentFramesAreRejected() {
        byte[] whole = varRead(1).getBytes();
        byte[][] bad = {
                Arrays.copyOf(whole, 5),           // no room for the addressing control
                Arrays.copyOf(whole, 9),           // application unit cut inside its header
                {102, 0, 0, 0, 0, 1, (byte) 0x80}, // source device type announced but missing
        };
        // Only OpenDecodeException is caught, so a parser that reads past the array with an index
        // exception, or one that returns a message, fails the test.
        for (byte[] frame : bad) {
            try {
                new OpenIamParser().parse(frame);
                fail("parsed " + Arrays.toString(frame));
            } catch (OpenDecodeException expected) {
            }
        }
    }
}
