/*
 * Implements the communication driver contract with no device behind it. open and close only flip
 * a connection flag, and write accepts nothing and reports zero bytes. Every read fills the
 * caller's buffer with the same fixed 22-byte frame.
 */
package br.com.jalnotor.pnd.commlib.dummy;

import br.com.jalnotor.pnd.commlib.CommDriverInterface;

import java.io.IOException;

public class DummyController implements CommDriverInterface {

    /**
     * Set only by open and cleared only by close; read and write never consult it.
     */
    private boolean isConnected;

    public DummyController() {

    }

    @Override
    public void open() throws IOException {
        isConnected = true;
    }

    @Override
    public void close() throws IOException {
        isConnected = false;
    }

    /**
     * Ignores both the timeout and the connection flag. The buffer must hold at least 22 bytes, or
     * the indexed stores throw ArrayIndexOutOfBoundsException. Returns 22, the number of bytes
     * written at indices 0 to 21.
     */
    @Override
    public int read(byte[] buffer, int timeout) throws IOException {
        //$PPSTo
        buffer[0] = '$';
        buffer[1] = 'P';
        buffer[2] = 'P';
        buffer[3] = 'S';
        buffer[4] = 'T';
        buffer[5] = 'o';

        buffer[6] = 0;
        buffer[7] = 0;
        buffer[8] = 0;
        buffer[9] = 0;

        buffer[10] = 2;
        buffer[11] = 5;
        buffer[12] = 0;
        buffer[13] = 107;

        buffer[14] = -1;
        buffer[15] = -13;
        buffer[16] = -71;
        buffer[17] = 104;

        buffer[18] = 47;
        buffer[19] = 123;
        buffer[20] = 61;
        buffer[21] = 0x0d;

        return 22;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Sends nothing and always returns 0, whatever the buffer holds.
     */
    @Override
    public int write(byte[] buffer, int timeout) throws IOException {
        return 0;
    }
}
