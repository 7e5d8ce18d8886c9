/*
 * Implements the driver contract over a Bluetooth RFCOMM socket to one device. The constructor
 * creates the socket and its streams, open connects it, read and write pass bytes through the
 * streams, and close closes the socket.
 */
package br.com.jalnotor.pnd.commlib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import br.com.jalnotor.pnd.commlib.CommDriverInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothController implements CommDriverInterface {

    private final BluetoothDevice mBtDevice;
    private final BluetoothSocket mBtSocket;
    private final InputStream mInStream;
    private final OutputStream mOutStream;
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Construtor.
     * 
     * @param device
     *            - BluetoothDevice.
     */
    public BluetoothController(BluetoothDevice device) {
        mBtDevice = device;

        // Locals let each final field be assigned exactly once, even when creation fails part way.
        BluetoothSocket tmpSock = null;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        Log.d("CommLib", "BluetoothController constructor");
        // If creating the socket or a stream throws IOException, whatever was obtained is kept and
        // the rest stay null; open, read, write and isConnected check for that.
        try {
            tmpSock = mBtDevice.createRfcommSocketToServiceRecord(MY_UUID);
            tmpIn = tmpSock.getInputStream();
            tmpOut = tmpSock.getOutputStream();
        } catch (IOException e) {
        }

        mBtSocket = tmpSock;
        mInStream = tmpIn;
        mOutStream = tmpOut;
    }

    /**
     * Metodo para abrir a conexão.
     */
    @Override
    public void open() throws IOException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            // Discovery is cancelled before connecting because an active scan slows a Bluetooth
            // connection.
            bluetoothAdapter.cancelDiscovery();
        }

        // A missing or disabled adapter fails open with IOException, which CommController handles
        // like any connect failure.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            throw new IOException("BluetoothAdapter disable");
        }
        Log.d("CommLib", "BluetoothAdapter enable");
        if (mBtSocket != null) {
            // Blocks until the link is made or throws IOException.
            mBtSocket.connect();
        } else {
            throw new IOException("BluetoothSocket NULL");
        }
    }

    /**
     * Metodo para fechar a conexão.
     */
    @Override
    public void close() throws IOException {
        if (mBtSocket != null) {
            mBtSocket.close();
        }
    }

    /**
     * Metodo para leitura de dados recebidos.
     * 
     * @param dest
     *            - Array de bytes de destino para armazenagem na leitura.
     * @param timeoutMs
     *            - time out para a leitura em milisegundos.
     */
    @Override
    public int read(byte[] dest, int timeoutMs) throws IOException {
        // With no socket or stream, the read reports 0 bytes, which ReceiverThread treats as no
        // data.
        if (mInStream == null || mBtSocket == null) {
            return 0;
        }

        // timeoutMs is not used: the stream read blocks until data arrives, returns the count read
        // or -1 at end of stream, and throws when the socket is closed.
        return mInStream.read(dest);
    }

    /**
     * Metodo para escrita dos dados.
     * 
     * @param src
     *            - Array de bytes a ser enviados.
     * @param timeoutMs
     *            - Tempo em milisegundos maximos para o envio.
     */
    @Override
    public int write(byte[] src, int timeoutMs) {
        // A missing socket or stream is reported as NullPointerException, not IOException.
        if (mBtSocket == null) {
            throw new NullPointerException("BluetoothSocket NULL");
        }
        if (mOutStream == null) {
            throw new NullPointerException("OutputStream NULL");
        }
        try {
            // Returns the full array length on success; a stream IOException is logged and 0 is
            // returned instead, and timeoutMs is not used.
            mOutStream.write(src);
            return src.length;
        } catch (NullPointerException e) {
            Log.d("CommLib", e.getMessage());
        } catch (IOException e) {
            Log.d("CommLib", e.getMessage());
        }

        return 0;
    }

    @Override
    public boolean isConnected() {
        // Also false when the socket was never created.
        return mBtSocket != null && mBtSocket.isConnected();
    }
}
