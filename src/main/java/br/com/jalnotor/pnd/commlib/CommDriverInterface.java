/*
 * Contract each link driver implements for CommController: open first, then read and write with a
 * timeout, then close.
 */
package br.com.jalnotor.pnd.commlib;

import java.io.IOException;

public interface CommDriverInterface {

    void open() throws IOException;

    void close() throws IOException;

    int read(byte[] dest, int timeoutMs) throws IOException;

    int write(byte[] src, int timeoutMs) throws IOException;

    boolean isConnected();
}
