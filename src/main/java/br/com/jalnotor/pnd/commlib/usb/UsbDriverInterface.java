/*
 * The contract USB drivers implement: open, close, and timed read and write, with reads and writes
 * returning byte counts.
 */
package br.com.jalnotor.pnd.commlib.usb;

import java.io.IOException;

public interface UsbDriverInterface {

    void open() throws IOException;

    void close() throws IOException;

    int read(byte[] buffer, int timeout) throws IOException;

    int write(byte[] buffer, int timeout) throws IOException;

}
