/*
 * Turns a received OPEN frame back into an OpenIamMessage: it reads the version and the big-endian
 * id, lets AddressingControl decode its own bytes, and wraps the rest as the application unit.
 * When the options byte says so, it first decrypts that unit with the key given through
 * setXxteaKey.
 */
package br.com.jalnotor.protocol.open;

import br.com.jalnotor.protocol.open.cipher.XxteaCipher;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reads the envelope that OpenIamMessage.getBytes writes; encrypted frames need the XXTEA key.
 */
public class OpenIamParser {

    /**
     * Version, options and the 4-byte id come before the addressing control.
     */
    private static final int ADC_OFFSET = 6;

    private byte[] xxteaKey;

    public void setXxteaKey(byte[] key) {
        this.xxteaKey = key;
    }

    public OpenIamMessage parse(byte[] data) throws OpenDecodeException {
        // Six header bytes plus at least one addressing byte are required.
        if (data == null || data.length <= ADC_OFFSET) {
            throw new OpenDecodeException("OPEN frame too short");
        }
        OpenIamMessage message = new OpenIamMessage(data[0]);
        message.setIdNumber(ByteBuffer.wrap(data).getInt(2));
        AddressingControl adc = message.getAddressingControl();
        adc.decode(Arrays.copyOfRange(data, ADC_OFFSET, data.length));
        int start = ADC_OFFSET + adc.length();
        if (start > data.length) {
            throw new OpenDecodeException("OPEN frame too short");
        }
        byte[] app = Arrays.copyOfRange(data, start, data.length);
        if ((data[1] & OpenIamMessage.OPT_ENCRYPTED) != 0) {
            if (xxteaKey == null) {
                throw new OpenDecodeException("encrypted OPEN frame without a key");
            }
            try {
                // A unit under 2 bytes, a block length XXTEA rejects and a length past the data
                // all throw RuntimeExceptions, which become OpenDecodeException.
                int length = ByteBuffer.wrap(app).getShort() & 0xFFFF;
                byte[] plain = new XxteaCipher(xxteaKey).decrypt(Arrays.copyOfRange(app, 2, app.length));
                if (length > plain.length) {
                    throw new IllegalArgumentException("length beyond data");
                }
                // Drops the zero padding: a 5-byte unit travels as 8 decrypted bytes and is cut
                // back to 5.
                app = Arrays.copyOf(plain, length);
            } catch (RuntimeException e) {
                throw new OpenDecodeException("failed to decrypt OPEN frame");
            }
            // Keeping the key lets createAckMessage encrypt the reply with it.
            message.setXxteaKey(xxteaKey);
        }
        message.setAppMessage(new ApplicationMessage(app));
        return message;
    }
}
