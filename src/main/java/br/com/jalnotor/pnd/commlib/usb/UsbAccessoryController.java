/*
 * Drives an Android USB accessory through the file descriptor that UsbManager opens. open wraps
 * that descriptor in one input and one output stream and logs the accessory's model, manufacturer
 * and description. read and write pass straight through those streams, and close releases the
 * descriptor and both streams. The connected state is simply whether both streams exist, so open
 * must succeed before reads or writes move any data.
 */
package br.com.jalnotor.pnd.commlib.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import br.com.jalnotor.pnd.commlib.CommDriverInterface;
import br.com.jalnotor.pnd.commlib.log.LogTracker;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsbAccessoryController implements CommDriverInterface {

    private UsbManager mUsbManager;
    private UsbAccessory mUsbAccessory;
    private ParcelFileDescriptor mFileDescriptor;
    private InputStream mInStream;
    private OutputStream mOutStream;

    public UsbAccessoryController(UsbManager usbManager, UsbAccessory usbAccessory) {
        mUsbManager = usbManager;
        mUsbAccessory = usbAccessory;
    }

    @Override
    public void open() throws IOException {
        // A null manager or accessory fails before any system call is made. A null descriptor
        // returned by openAccessory also raises IOException, after logging the failure.
        if (mUsbManager != null && mUsbAccessory != null) {
            mFileDescriptor = mUsbManager.openAccessory(mUsbAccessory);
            if (mFileDescriptor != null) {
                FileDescriptor fd = mFileDescriptor.getFileDescriptor();
                // Both streams wrap the same underlying descriptor.
                mInStream = new FileInputStream(fd);
                mOutStream = new FileOutputStream(fd);
                LogTracker.add("accessory opened");
                LogTracker.add("accessory mode: " + mUsbAccessory.getModel() + " manufacturer: " + mUsbAccessory.getManufacturer()
                        + " descrption: " + mUsbAccessory.getDescription());
            } else {
                String msg = "Can't open usb accessory. File Descriptor is null";
                LogTracker.add("accessory open fail");
                throw new IOException(msg);
            }
        } else {
            throw new IOException("Can't find usb accessory");
        }
    }

    @Override
    public void close() throws IOException {
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
        }
        // Nulling the streams makes isConnected return false and makes read and write fall back to
        // returning 0.
        if (mInStream != null) {
            mInStream.close();
            mInStream = null;
        }
        if (mOutStream != null) {
            mOutStream.close();
            mOutStream = null;
        }
        LogTracker.add("accessory closed");
    }

    @Override
    public int read(byte[] buffer, int timeout) throws IOException {
        // The timeout is ignored; this blocks by the stream's own rules. Returns the stream's
        // count, -1 at end of stream, or 0 when not open.
        if (mInStream != null) {
            return mInStream.read(buffer);
        }
        return 0;
    }

    @Override
    public int write(byte[] buffer, int timeout) throws IOException {
        // Writes the whole array in one call and reports buffer.length. A return of 0 means not
        // open, not a partial write.
        if (mOutStream != null) {
            mOutStream.write(buffer);
            return buffer.length;
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return mInStream != null && mOutStream != null;
    }
}
