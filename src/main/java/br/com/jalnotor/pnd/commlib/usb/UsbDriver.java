/*
 * Base class for USB device drivers. It holds the device and its open connection and owns a read
 * buffer and a write buffer. Each buffer starts at 16 KiB and is guarded by its own lock, so
 * subclasses can resize and use them independently. Subclasses supply open, close, read and write.
 */
package br.com.jalnotor.pnd.commlib.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

abstract class UsbDriver implements UsbDriverInterface {

    /**
     * 16 * 1024 = 16384 bytes.
     */
    public static final int DEFAULT_READ_BUFFER_SIZE = 16 * 1024;
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 16 * 1024;

    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();

    /** Internal read buffer.  Guarded by {@link #mReadBufferLock}. */
    protected byte[] mReadBuffer;

    /** Internal write buffer.  Guarded by {@link #mWriteBufferLock}. */
    protected byte[] mWriteBuffer;

    protected final UsbDevice mDevice;
    protected final UsbDeviceConnection mConnection;

    public UsbDriver(UsbDevice device, UsbDeviceConnection connection) {
        mDevice = device;
        mConnection = connection;
        mReadBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
        mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    }

    public final UsbDevice getDevice() {
        return mDevice;
    }

    /**
     * Reallocates under the read lock, so code holding that lock never sees the array swapped
     * mid-operation. An unchanged size is a no-op that keeps the existing contents; any other size
     * discards them. A negative size throws NegativeArraySizeException.
     */
    public final void setReadBufferSize(int bufferSize) {
        synchronized (mReadBufferLock) {
            if (bufferSize == mReadBuffer.length) {
                return;
            }
            mReadBuffer = new byte[bufferSize];
        }
    }
    /**
     * Same rules as setReadBufferSize, under the write lock.
     */
    public final void setWriteBufferSize(int bufferSize) {
        synchronized (mWriteBufferLock) {
            if (bufferSize == mWriteBuffer.length) {
                return;
            }
            mWriteBuffer = new byte[bufferSize];
        }
    }

    @Override
    public abstract void open() throws IOException;

    @Override
    public abstract void close() throws IOException;

    @Override
    public abstract int read(byte[] dest, int timeoutMillis) throws IOException;

    @Override
    public abstract int write(byte[] src, int timeoutMillis) throws IOException;
}
