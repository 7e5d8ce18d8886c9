/*
 * Drives a USB CDC ACM serial device through Android's USB host API. open must run before read or
 * write: it claims every interface, takes the communications-class interface's id as the target of
 * control requests, picks the bulk IN and OUT endpoints, then sends the line coding and the line
 * state. read and write then move data over those endpoints through the inherited buffers, each
 * buffer under its own lock, and close releases the interfaces again.
 */
package br.com.jalnotor.pnd.commlib.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * USB CDC ACM serial driver: claims the device's interfaces, uses its bulk IN and OUT endpoints and
 * sets the line to 115200 baud, 8N1, with DTR and RTS on.
 */
class CdcUsbDriver extends UsbDriver {

    private static final int REQUEST_TYPE = 0x21; // class request to the interface, host to device
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int BAUD_RATE = 115200;
    private static final int CONTROL_TIMEOUT_MS = 5000;

    /**
     * Interface number sent as wIndex in every control request; it is taken from the last
     * interface whose class is communications.
     */
    private int mControlIndex;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;

    public CdcUsbDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    public void open() throws IOException {
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            // Claiming with force detaches any kernel driver bound to the interface; a single
            // refusal aborts open.
            if (!mConnection.claimInterface(usbInterface, true)) {
                throw new IOException("Could not claim interface " + i);
            }
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                mControlIndex = usbInterface.getId();
            }
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                // Any bulk endpoint that is not IN is taken as OUT; when several are found, the
                // last one wins.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mReadEndpoint = endpoint;
                } else {
                    mWriteEndpoint = endpoint;
                }
            }
        }
        if (mReadEndpoint == null || mWriteEndpoint == null) {
            throw new IOException("No bulk endpoints on CDC device");
        }
        // CDC line coding: the rate as 4 little-endian bytes, here 115200 = 0x0001C200 giving 00
        // C2 01 00, then stop bits, parity and data bits.
        byte[] lineCoding = {(byte) BAUD_RATE, (byte) (BAUD_RATE >> 8), (byte) (BAUD_RATE >> 16),
                (byte) (BAUD_RATE >> 24), 0 /* 1 stop bit */, 0 /* no parity */, 8 /* data bits */};
        control(SET_LINE_CODING, 0, lineCoding);
        control(SET_CONTROL_LINE_STATE, 0x03, null); // DTR and RTS
    }

    private void control(int request, int value, byte[] data) throws IOException {
        // A request without data sends a zero-length data stage; controlTransfer returns a
        // negative value on failure.
        int length = data == null ? 0 : data.length;
        if (mConnection.controlTransfer(REQUEST_TYPE, request, value, mControlIndex, data, length,
                CONTROL_TIMEOUT_MS) < 0) {
            throw new IOException("CDC control request 0x" + Integer.toHexString(request) + " failed");
        }
    }

    @Override
    public void close() throws IOException {
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            mConnection.releaseInterface(mDevice.getInterface(i));
        }
    }

    /**
     * Returns 0 when nothing arrived within the timeout.
     */
    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        synchronized (mReadBufferLock) {
            int length = Math.min(dest.length, mReadBuffer.length);
            // The read buffer is shared, so the transfer and the copy out stay under one lock; the
            // request asks for at most the smaller of the two lengths.
            int read = mConnection.bulkTransfer(mReadEndpoint, mReadBuffer, length, timeoutMillis);
            // A timeout and a transfer error both give a negative result, so both come back as 0.
            if (read <= 0) {
                return 0;
            }
            System.arraycopy(mReadBuffer, 0, dest, 0, read);
            return read;
        }
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        int offset = 0;
        while (offset < src.length) {
            synchronized (mWriteBufferLock) {
                // Each pass sends at most one buffer-full; with a 64-byte buffer, for example, 100
                // bytes go as 64 then 36, and a short transfer resumes from the new offset.
                int length = Math.min(src.length - offset, mWriteBuffer.length);
                System.arraycopy(src, offset, mWriteBuffer, 0, length);
                int written = mConnection.bulkTransfer(mWriteEndpoint, mWriteBuffer, length, timeoutMillis);
                if (written <= 0) {
                    throw new IOException("Error writing " + length + " bytes at offset " + offset);
                }
                offset += written;
            }
        }
        // Equals src.length on success; an empty array returns 0 without any transfer.
        return offset;
    }
}
