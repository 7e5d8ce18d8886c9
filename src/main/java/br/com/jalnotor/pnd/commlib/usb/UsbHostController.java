/*
 * Talks to a USB device in host mode. open first tears down any earlier session, then opens a
 * connection through UsbManager and builds a CdcUsbDriver on it. read and write then delegate to
 * that driver. The connection field doubles as the connected flag.
 */
package br.com.jalnotor.pnd.commlib.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import br.com.jalnotor.pnd.commlib.CommDriverInterface;

import java.io.IOException;

public class UsbHostController implements CommDriverInterface {

    private UsbManager mUsbManager = null;
    private UsbDevice mUsbDevice = null;
    private UsbDeviceConnection mUsbConnection = null;
    private UsbDriver mUsbDriver = null;

    public UsbHostController(UsbManager usbManager, UsbDevice usbDevice) {
        mUsbManager = usbManager;
        mUsbDevice = usbDevice;
    }

    @Override
    public void open() throws IOException {

        //Always closes first
        close();

        if (mUsbManager != null && mUsbDevice != null) {

            if (mUsbConnection == null) {
                mUsbConnection = mUsbManager.openDevice(mUsbDevice);
            }

            if (mUsbConnection == null) {
                throw new IOException("Can't open USB connection. ");
            }

            // A new driver is created on each open; any previous one was closed by the close call
            // above.
            mUsbDriver = new CdcUsbDriver(mUsbDevice, mUsbConnection);

            mUsbDriver.open();

        } else {
            throw new IOException("Can't find usb device");
        }
    }

    @Override
    public void close() throws IOException {

        // The driver is closed before the connection it runs on.
        if (mUsbConnection != null) {
            mUsbDriver.close();
            mUsbConnection.close();
            mUsbConnection = null;
        }
    }

    @Override
    public int read(byte[] buffer, int timeout) throws IOException {
        // Before the first successful open, mUsbDriver is null and this throws
        // NullPointerException.
        return mUsbDriver.read(buffer, timeout);
    }

    @Override
    public int write(byte[] buffer, int timeout) throws IOException {
        return mUsbDriver.write(buffer, timeout);
    }

    @Override
    public boolean isConnected() {
        return mUsbConnection != null;
    }
}
