/*
 * Builds firmware file lines by hand as colon-prefixed hex, XOR-encrypting each field except the
 * length and key bytes, reads them through DownloadFile and DownloadSegment, and checks that
 * StoreSegment, CheckCodeData and UpdateRunningArea recover address, size, code and CRC after a
 * full encode and decode of each message. The download start and erase-block control messages are
 * round-tripped as well.
 */
package br.com.jalnotor.protocol.open.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.jalnotor.protocol.open.cipher.XorCipher;
import br.com.jalnotor.protocol.open.util.CRC16;
import br.com.jalnotor.protocol.open.util.Converter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;

/**
 * Firmware lines go the way FirmwareUpgradeManager sends them (DownloadFile, DownloadSegment, the
 * message's enclosed data) and are decoded as the device reads them.
 */
public class DownloadTest {

    /**
     * The XOR key; it is also written plain into each line and counts as the first byte of the
     * code segment, so it enters the CRC.
     */
    private static final byte KEY = 0x5A;

    /**
     * Casts each int to its low byte before encrypting, so callers can pass values such as 199
     * without casts.
     */
    private static byte[] enc(int... plain) {
        byte[] bytes = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            bytes[i] = (byte) plain[i];
        }
        return new XorCipher(KEY).encrypt(bytes);
    }

    /** File line: two leading bytes, the segment type, the data and two trailing bytes. */
    private static String line(byte type, byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, type});
        for (byte[] part : parts) {
            out.write(part);
        }
        out.write(new byte[]{0x11, 0x22});
        return ":" + Converter.bytesToCharSequence(out.toByteArray()) + "\n";
    }

    @Test
    public void firmwareLinesDecodeIntoSegmentsAndChecks() throws Exception {
        // Five code bytes, the key and the four encrypted data bytes of the SSG line; the CRC
        // covers all five.
        byte[] code = {KEY, 1, 2, 3, 4};
        short crc = CRC16.calculate(code);
        byte[] crcBytes = Converter.shortToBytes(crc);
        // In the SSG line the length 4 counts only the encrypted code bytes after the key,
        // followed by address 0x1000, the key, the code and the CRC; the CCD and URA lines carry
        // the same address, size 5 and CRC in different orders, with the key last.
        String file = line(DownloadSegment.SSG, new byte[]{4}, enc(0, 0, 0x10, 0), new byte[]{KEY},
                        enc(1, 2, 3, 4), enc(crcBytes[0], crcBytes[1]))
                + line(DownloadSegment.CCD, enc(0, 0, 0x10, 0), enc(0, 0, 0, 5), enc(crcBytes[0], crcBytes[1]), new byte[]{KEY})
                + line(DownloadSegment.URA, enc(crcBytes[0], crcBytes[1]), enc(0, 0, 0x10, 0), enc(0, 0, 0, 5), new byte[]{KEY});
        DownloadFile download = new DownloadFile(new BufferedReader(new StringReader(file)));

        DownloadSegment ssg = new DownloadSegment(download.getNextData());
        assertEquals(DownloadSegment.SSG, ssg.getType());
        StoreSegment store = new StoreSegment();
        // The segment data is wrapped and fully encoded and decoded, so the checks run on the
        // parsed message rather than on the file line.
        store.setEnclosedData(ssg.getData());
        store.setSequence(9);
        StoreSegment storeBack = new StoreSegment();
        storeBack.decode(store.getApplicationData());
        assertEquals(0x1000, storeBack.getInitialAddress());
        assertArrayEquals(code, storeBack.getCodeSegment());
        assertEquals(crc, storeBack.getValidationCode());

        DownloadSegment ccd = new DownloadSegment(download.getNextData());
        assertEquals(DownloadSegment.CCD, ccd.getType());
        CheckCodeData check = new CheckCodeData();
        check.setEcloseData(ccd.getData());
        CheckCodeData checkBack = new CheckCodeData();
        checkBack.decode(check.getApplicationData());
        assertEquals(0x1000, checkBack.getInitAddress());
        assertEquals(5, checkBack.getCodeSize());
        assertEquals(crc, checkBack.getCodeValidation());
        assertEquals(KEY, checkBack.getCipherKey()[0]);
        assertEquals((byte) 0x55, checkBack.getCipherKey()[1]); // first placeholder key byte

        UpdateRunningArea update = new UpdateRunningArea();
        update.setEcloseData(new DownloadSegment(download.getNextData()).getData());
        UpdateRunningArea updateBack = new UpdateRunningArea();
        updateBack.decode(update.getApplicationData());
        assertEquals(crc, updateBack.getCodeValidation());
        assertEquals(0x1000, updateBack.getInitAddress());
        assertEquals(5, updateBack.getCodeSize());

        // After the three lines getNextData returns null, ending the file.
        assertNull(download.getNextData());
    }

    @Test
    public void twoHundredByteSegmentDecodes() throws Exception {
        // The key plus 199 encrypted bytes, so the length byte is 199.
        byte[] code = new byte[200];
        int[] rest = new int[199];
        code[0] = KEY;
        for (int i = 1; i < 200; i++) {
            code[i] = (byte) i;
            rest[i - 1] = i;
        }
        byte[] crcBytes = Converter.shortToBytes(CRC16.calculate(code));
        // (byte) 199 is negative as a Java byte, so the length must be read unsigned for all 199
        // code bytes to come back.
        String file = line(DownloadSegment.SSG, new byte[]{(byte) 199}, enc(0, 0, 0x10, 0), new byte[]{KEY},
                enc(rest), enc(crcBytes[0], crcBytes[1]));
        DownloadFile download = new DownloadFile(new BufferedReader(new StringReader(file)));

        StoreSegment store = new StoreSegment();
        store.setEnclosedData(new DownloadSegment(download.getNextData()).getData());
        store.setSequence(9);
        StoreSegment storeBack = new StoreSegment();
        storeBack.decode(store.getApplicationData());
        assertArrayEquals(code, storeBack.getCodeSegment());
    }

    @Test
    public void downloadControlMessagesRoundTrip() throws Exception {
        // The four IP bytes and port 8080 must come back through a decoder built with (null, 0).
        StartDownload start = new StartDownload(new byte[]{10, 0, 0, 7}, 8080);
        StartDownload startBack = new StartDownload(null, 0);
        startBack.decode(start.getApplicationData());
        assertArrayEquals(new byte[]{10, 0, 0, 7}, startBack.getIp());
        assertEquals(8080, startBack.getPort());

        EraseDataArea erase = new EraseDataArea(EraseDataArea.ERASE_BLOCK_2);
        EraseDataArea eraseBack = new EraseDataArea(0);
        eraseBack.decode(erase.getApplicationData());
        assertEquals(EraseDataArea.ERASE_BLOCK_2, eraseBack.getBlock());
    }
}
