/*
 * Manages one device link at a time over Bluetooth, USB host, USB accessory or a dummy driver, and
 * reports events to a CommControllerListener. The caller first stores the target with a setter or
 * usbAttached, then calls startConnection. That builds a CommDriverInterface and opens it on a
 * background thread. On success a ReceiverThread polls the driver and forwards data, and sendData
 * starts one SenderThread per write. A read failure or endConnection closes the driver and, when
 * auto reconnect is on, starts a ReconnectThread that sleeps mRetyPeriod and calls startConnection
 * again, with driver, type and retry counters shared by all these threads.
 */
package br.com.jalnotor.pnd.commlib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import br.com.jalnotor.pnd.commlib.bluetooth.BluetoothController;
import br.com.jalnotor.pnd.commlib.dummy.DummyController;
import br.com.jalnotor.pnd.commlib.log.LogTracker;
import br.com.jalnotor.pnd.commlib.usb.UsbAccessoryController;
import br.com.jalnotor.pnd.commlib.usb.UsbHostController;

import java.io.IOException;

/**
 * Public calls and the background threads below read and write the same fields; only
 * endConnection, isAutoReconnect, setAutoReconnect and getConnectionType are synchronized on the
 * instance.
 */
public class CommController {

    // Indica se a reconexao automatica esta ativa.
    private boolean mAutoReconnect;
    // True quando o comm for BlueTooth e o processo de pareamento for iniciado.
    private boolean mBlueToothParing = false;
    // Controle do tipo de comunicacao.
    private CommType mCurrComm = CommType.NONE;
    // Listener que recebe os eventos da comunicacao.
    private CommControllerListener mCommListener = null;
    // Gerenciador de USB do sistema (padrao android).
    private UsbManager mUsbManager = null;
    // Objeto USB do device conectado em OTG.
    private UsbDevice mUsbDevice = null;
    // Objeto de Bluetooth para o device conectado.
    private BluetoothDevice mBluetoothDevice = null;
    // Objeto USB do device conectado com Usb Accessory.
    private UsbAccessory mUsbAccessory = null;

    // Driver da comunicacao atual.
    private CommDriverInterface mCommHandler = null;
    // Thread de Leitura
    private ReceiverThread mReceiverThread = null;

    // Tempo entre as tentativas de reconexao.
    private int mRetyPeriod;
    // Maximo de tentativas.
    private int mMaxRetries;
    // Numero de reconexoes.
    private int mRetryCount;
    // Thread para reconectar.
    private ReconnectThread mReconnectThread = null;
    // Boolean para indicar se esta tentando conectar.
    private boolean mIsConnecting = false;
    // Thread de escrita
    private SenderThread senderThread;
    // Contexto da activity.
    private Context mContext;

    // Tipos de comunicacao aceitas pela biblioteca.
    public enum CommType {
        /**
         * Each type except NONE maps to one driver class in startConnection; NONE is also what
         * mCurrComm goes back to after endConnection.
         */
        BLUETOOTH, // Bluetooth
        USB_HOST, // USB OTG
        USB_ACCESSORY, // USB Accessory
        DUMMY, // Sem comunicacao
        NONE // Erro/sem definicao
    }

    // Erros que podem apontados pela biblioteca.
    public enum CommError {
        /**
         * Reported when opening fails while auto reconnect is off.
         */
        CONNECT_FAIL, // Falha de conexao
        FORCED_DISCONNECTION, // Desconexao forcada
        /**
         * Reported when opening fails with auto reconnect on but mRetryCount has already reached
         * mMaxRetries.
         */
        CONNECTION_TIME_OUT // Numero maximo de reconexoes atingido.

    }

    /**
     * Construtor
     * 
     * @param ctx
     *            - Contexto da activity.
     * @param listener
     *            - Interface de retorno -> callback.
     */
    public CommController(Context ctx, CommControllerListener listener) {
        mContext = ctx;
        mCommListener = listener;
        // Default wait of 5000 ms before each reconnect attempt.
        mRetyPeriod = 5000;
        // -1 means no retry limit: ReconnectThread then never increments mRetryCount and the limit
        // check in startConnection always passes.
        mMaxRetries = -1;
        // Fetched once here and handed to the USB drivers built in startConnection.
        mUsbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        mRetryCount = 0;
        senderThread = null;
        Log.d("CommLib", "CommController constructor");
    }

    /**
     * Metodo a ser chamado na receiver no momento do attached do tipo
     * UsbDevice.
     * 
     * @param usb
     *            - Usb Device.
     */
    public void usbAttached(UsbDevice usb) {
        // Only stores the device; nothing connects until startConnection(USB_HOST) is called.
        setUsbDevice(usb);
    }

    /**
     * Metodo a ser chamado na receiver no momento do attached do tipo
     * UsbAccessory.
     * 
     * @param usb
     *            - Usb Accessory.
     */
    public void usbAttached(UsbAccessory usb) {
        setUsbAccessory(usb);
    }

    /**
     * Metodo a ser chamado na receiver no momento do detached do Usb Host ou
     * Accessory
     * 
     */
    public void usbDetached() {
        // A USB unplug is ignored while the current link is Bluetooth, dummy or none, so it cannot
        // drop a Bluetooth connection.
        if (mCurrComm == CommType.USB_HOST || mCurrComm == CommType.USB_ACCESSORY) {
            // Uses the normal close path, so with auto reconnect on this also schedules a
            // reconnect with the same USB type.
            endConnection();
        }
    }

    /**
     * Setta usb device a ser usado na comunicacao via host.
     * 
     * @param usb
     *            - Usb Device.
     */
    public void setUsbDevice(UsbDevice usb) {
        // Read by startConnection(USB_HOST); changing it affects only the next connection, not an
        // open one.
        mUsbDevice = usb;
    }

    /**
     * Getter para Usb device.
     * 
     * @return - Usb device setado.
     */
    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    /**
     * Setta bluetooth device a ser usado na comunicacao.
     * 
     * @param bt
     *            - Bluetooth Device.
     */
    public void setBluetoothDevice(BluetoothDevice bt) {
        // Read by startConnection(BLUETOOTH) when it builds the BluetoothController.
        mBluetoothDevice = bt;
    }

    /**
     * Getter para bluetooth device.
     * 
     * @return - Bluetooth device setado.
     */
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * setta usb device a ser usado na comunicacao via Accessory.
     * 
     * @param usb
     *            - Usb Accessor.
     */
    public void setUsbAccessory(UsbAccessory usb) {
        // Read by startConnection(USB_ACCESSORY) when it builds the UsbAccessoryController.
        mUsbAccessory = usb;
    }

    /**
     * Getter para Usb Accessory
     * 
     * @return - Usb Accessory setado.
     */
    public UsbAccessory getUsbAccessory() {
        return mUsbAccessory;
    }

    /**
     * Metodo de escrita de dados.
     * 
     * @param data
     *            - CommData.
     */
    public void sendData(CommData data) {
        // A null payload is ignored without any callback.
        if (data != null) {
            // Keeps writes in order: the calling thread waits here until the previous SenderThread
            // has terminated or has its interrupt flag set by its 500 ms watchdog, and only then
            // starts the next one.
            if (senderThread != null && !senderThread.getState().equals(Thread.State.TERMINATED)) {
                while (!senderThread.getState().equals(Thread.State.TERMINATED)
                        && !senderThread.isInterrupted()) {
                }
            }
            // The write itself runs on the new thread, so the caller does not wait for the driver.
            senderThread = new SenderThread(data);
            senderThread.start();
        }
    }

    /**
     * Metodo para startar conexao.
     * 
     * @param type
     *            - CommType escolhido para ser utilizado.
     */
    public void startConnection(CommType type) {
        Log.d("CommLib", "CommController Start Connection");

        // The driver is built from the device stored earlier by the matching setter; for NONE the
        // previous mCommHandler value is left in place.
        switch (type) {
            case BLUETOOTH:
                mCommHandler = new BluetoothController(mBluetoothDevice);
                break;
            case USB_HOST:
                mCommHandler = new UsbHostController(mUsbManager, mUsbDevice);
                break;
            case USB_ACCESSORY:
                mCommHandler = new UsbAccessoryController(mUsbManager, mUsbAccessory);
                break;
            case DUMMY:
                mCommHandler = new DummyController();
                break;
            default:
                break;
        }

        // The type is recorded before opening so the callbacks and any ReconnectThread use it.
        mCurrComm = type;
        LogTracker.add("Start Connection: " + type.name());
        // Stays true until open succeeds or a failure is reported without scheduling another
        // attempt.
        mIsConnecting = true;

        if (mCommHandler != null) {
            // open can block until the link is made, so it runs on this ConnectThread and
            // startConnection returns at once.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A local copy, as in isConnected: endConnection may null the field
                        // before this thread runs, and then there is nothing to open.
                        CommDriverInterface handler = mCommHandler;
                        if (handler == null) {
                            mIsConnecting = false;
                            return;
                        }
                        handler.open();
                        mIsConnecting = false;

                        // onConnect is delivered on this background thread before the
                        // ReceiverThread exists, so no data callback can come first.
                        mCommListener.onConnect(mCurrComm);

                        mReceiverThread = new ReceiverThread();
                        mReceiverThread.start();
                        LogTracker.add("Device Connected");
                        // A successful open clears the counter, so a later drop gets the full
                        // mMaxRetries budget again.
                        mRetryCount = 0;
                    } catch (IOException e) {
                        LogTracker.add("Comm Error: " + e.getMessage());
                        // The half-opened driver is closed and any error from close is dropped, so
                        // only the open failure decides what happens next.
                        try {
                            CommDriverInterface handler = mCommHandler;
                            if (handler != null) {
                                handler.close();
                            }
                        } catch (IOException e1) {

                        }

                        if (isAutoReconnect()) {// reconexao automatica ativa?
                            // Example: with setMaxRetries(3) and mRetryCount at 3 this test fails
                            // and CONNECTION_TIME_OUT is reported; with -1 the retry branch is
                            // always taken.
                            if (mRetryCount < mMaxRetries || mMaxRetries == -1) {
                                // A reconnect thread that is still alive is left running, and no
                                // second one is started.
                                if (mReconnectThread != null) {
                                    if (!mReconnectThread.isAlive()) {
                                        // reseta as thread se estiver morta.
                                        mReconnectThread = new ReconnectThread(mCurrComm);
                                        mReconnectThread.start();
                                    }
                                } else {// reseta as thread caso nao tenha sido
                                    // trabalhada antes.
                                    mReconnectThread = new ReconnectThread(mCurrComm);
                                    mReconnectThread.start();
                                }
                            } else {
                                // The connecting flag is cleared before the listener hears the
                                // final error.
                                mIsConnecting = false;
                                mCommListener.onError(mCurrComm, CommError.CONNECTION_TIME_OUT);
                            }
                        } else {
                            mIsConnecting = false;
                            // reportar erro.
                            mCommListener.onError(mCurrComm, CommError.CONNECT_FAIL);
                        }
                    }
                }
            });
            t.setName("ConnectThread");
            t.start();
        }
    }

    /**
     * Metodo para retornar se dispositvo está conectado.
     * 
     * @return - boolean.
     */
    public boolean isConnected() {
        // The field is copied to a local so that endConnection setting it to null on another
        // thread cannot cause a null dereference between the check and the call.
        CommDriverInterface handler = mCommHandler;
        if (handler == null) {
            return false;
        } else {
            return handler.isConnected();
        }
    }
    
    /**
     * Metodo para encerrar conexao.
     */
    public synchronized void endConnection() {
        // Does nothing when no driver is set, so a second call, such as a USB detach after a read
        // failure, does not report onDisconnect again.
        if (mCommHandler != null) {
            try {
                // A close error is only printed; the disconnect is still reported and the state
                // still cleared.
                mCommHandler.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCommListener.onDisconnect(mCurrComm);
            // The ReconnectThread is created here, while mCurrComm still holds the old type;
            // resetting mCurrComm to NONE before this block would make the retry call
            // startConnection(NONE).
            if (isAutoReconnect()) {
                mIsConnecting = true;
                if (mReconnectThread != null) {
                    if (!mReconnectThread.isAlive()) {
                        // reseta as thread se estiver morta.
                        mReconnectThread = new ReconnectThread(mCurrComm);
                        mRetryCount = 0;
                        mReconnectThread.start();
                    }
                } else {// reseta as thread caso nao tenha sido trabalhada antes.
                    mReconnectThread = new ReconnectThread(mCurrComm);
                    mReconnectThread.start();
                }
            }
            // After this, isConnected returns false and getConnectionType returns NONE until the
            // next startConnection.
            mCommHandler = null;
            mCurrComm = CommType.NONE;
            if (mReceiverThread != null) {
                // endThread only sets a flag, so the reader stops after its current read returns;
                // when this runs on the ReceiverThread itself after a read error, it just marks
                // its own loop to stop.
                mReceiverThread.endThread();
                mReceiverThread = null;
            }
        }
    }

    /**
     * Verificar se esta reconectando ou não.
     * 
     * @return true ou false.
     */
    public synchronized boolean isAutoReconnect() {
        // Synchronized so the connect and reader threads see the latest value from
        // setAutoReconnect.
        return mAutoReconnect;
    }

    /**
     * Set para ligar o desligar a tentativa de reconexao.
     * 
     * @param autoReconnect
     *            - true ou false
     */
    public synchronized void setAutoReconnect(boolean autoReconnect) {
        mAutoReconnect = autoReconnect;
        // Turning reconnect off interrupts a ReconnectThread that is still sleeping, so it exits
        // without calling startConnection. This branch runs whenever one was ever created, even
        // one already finished, and the listener then gets onDisconnect with the current type.
        if (!mAutoReconnect && mReconnectThread != null) {
            mReconnectThread.interrupt();
            mIsConnecting = false;
            mCommListener.onDisconnect(mCurrComm);
        }
    }

    /**
     * Verifica se ainda está conectando.
     * 
     * @return
     */
    public boolean isConnecting() {
        // Not synchronized; set by startConnection or a scheduled reconnect and cleared when a
        // connect succeeds or a final error is reported.
        return mIsConnecting;
    }

    /**
     * Get para o tipo de conexão.
     * 
     * @return
     */
    public synchronized CommType getConnectionType() {
        // NONE after endConnection, otherwise the type given to the last startConnection.
        return mCurrComm;
    }

    /**
     * Metodo para verificar se está parendo Bluetooth.
     * 
     * @return
     */
    public boolean ismBlueToothParing() {
        return mBlueToothParing;
    }

    /**
     * Metodo para setar indicacao de pareamento.
     * 
     * @param mBlueToothParing
     */
    public void setmBlueToothParing(boolean mBlueToothParing) {
        // This class never changes the flag by itself; it only stores what the caller sets.
        this.mBlueToothParing = mBlueToothParing;
    }

    /**
     * get para o periodo de reconexao (automatica).
     * 
     * @return
     */
    public int getRetyPeriod() {
        // Milliseconds each ReconnectThread sleeps before it retries.
        return mRetyPeriod;
    }

    /**
     * Set para o periodo de reconexão automatica.
     * 
     * @param retyPeriod
     *            - tempo em milisegundos.
     */
    public void setRetyPeriod(int retyPeriod) {
        // Read when a ReconnectThread starts sleeping, so a thread already asleep keeps the old
        // value.
        this.mRetyPeriod = retyPeriod;
    }

    /**
     * get para o valor maximo de repeticoes de reconexao.
     * 
     * @return
     */
    public int getMaxRetries() {
        return mMaxRetries;
    }

    /**
     * set para o valor maxio de repeticoes de reconexao.
     * 
     * @param maxRetries
     */
    public void setMaxRetries(int maxRetries) {
        // Use -1 for no limit; any other value is compared with mRetryCount in startConnection
        // after a failed open.
        this.mMaxRetries = maxRetries;
    }

    /**
     * Thread para reconexao (repeticao do connectThread) apos o sleep.
     * 
     */
    private class ReconnectThread extends Thread {

        /**
         * Holds the type from when the thread was created, because mCurrComm is already NONE by
         * the time the thread wakes after endConnection.
         */
        private CommType commType;

        /**
         * Construtor.
         * 
         * @param type
         *            - CommType anterior ao erro.
         */
        public ReconnectThread(CommType type) {
            super("ReconnectThread");
            this.commType = type;
        }

        @Override
        public void run() {
            try {
                // An interrupt during this sleep, from setAutoReconnect(false), ends the thread
                // without retrying.
                Thread.sleep(mRetyPeriod);
                // With -1 the counter is never incremented, so endless retries cannot overflow it.
                if (mMaxRetries != -1) {
                    mRetryCount++;
                }
                // Runs the whole connect sequence again; its ConnectThread decides on the next
                // retry or the final error. This thread is done by then, so it is let go first:
                // else a quick failure finds it still alive and schedules nothing.
                mReconnectThread = null;
                startConnection(commType);
            } catch (InterruptedException e) {
                Log.d("CommLib", "interruped thread sleep");
            }

        }
    }

    /**
     * Thread de escrita.
     * 
     */
    private class SenderThread extends Thread {
        private CommData mCommData;

        /**
         * Construtor.
         * 
         * @param data
         *            - CommData a ser escrito.
         */
        public SenderThread(CommData data) {
            super("SenderThread");
            mCommData = data;
        }

        @Override
        public void run() {
            // garantia de que a escrita nunca demore mais que 500ms
            final Thread contador = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Watchdog: if the write is still running after 500 ms, the sender is
                        // interrupted, which sets the flag sendData checks so the next send stops
                        // waiting for this one.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                    SenderThread.this.interrupt();
                }
            });

            try {
                // Neither the write nor the watchdog starts when no driver is set.
                CommDriverInterface handler = mCommHandler;
                if (handler != null && mCommData != null) {
                    contador.start();
                    // Passes 100 ms as the driver timeout; BluetoothController ignores that value,
                    // so there only the watchdog bounds the wait.
                    handler.write(mCommData.get(), 100);
                    // Interrupting the finished watchdog makes its sleep end at once, so it can no
                    // longer interrupt this thread.
                    contador.interrupt();
                }
            } catch (IOException e) {
                // A write error is only logged; unlike a read error, it does not end the
                // connection.
                Log.d("CommLib", "I/O exception while writing.");
            }
        }
    }

    /**
     * Thread para leitura; esta loopara continuamente até que seja
     * finalizada.
     */
    private class ReceiverThread extends Thread {

        /**
         * Guarded by this thread's own monitor; set by endThread and checked once per loop pass.
         */
        private boolean mStop = false;

        /**
         * Construtor vazio.
         */
        public ReceiverThread() {
            super("ReceiverThread");
        }

        /**
         * Metodo para finalizar a thread.
         */
        public void endThread() {
            synchronized (this) {
                // Takes effect only at the next loop check; a read already in progress is not
                // interrupted.
                mStop = true;
            }
        }

        @Override
        public void run() {
            while (true) {
                synchronized (this) {
                    if (mStop) {
                        return;
                    }
                }

                // A new 512-byte buffer for every read, so the next read cannot overwrite a
                // payload the listener is still handling.
                int bsize = 512;
                byte[] dataBuffer = new byte[bsize];
                try {
                    // Once endConnection has cleared the driver, the loop only rechecks mStop.
                    CommDriverInterface handler = mCommHandler;
                    if (handler != null) {
                        int size = handler.read(dataBuffer, 100);
                        if (size < 0) {
                            throw new IOException("end of stream");
                        }
                        // Example: a read returning 7 delivers a CommData of 7 bytes; a read
                        // returning 0 delivers nothing.
                        if (size != 0) {
                            mCommListener.onDataReceived(new CommData(dataBuffer, size));
                        }

                        // The 10 ms pause between reads limits how often the listener is called
                        // while data keeps arriving.
                        sleep(10);
                    }
                } catch (IOException e) {
                    Log.d("CommLib", "I/O exception while reading.");
                    // A read failure counts as a lost link: endConnection closes the driver,
                    // reports onDisconnect and may schedule a reconnect, then this thread exits.
                    endConnection();
                    return;
                } catch (InterruptedException e) {
                    // An interrupted pause is only logged and the loop goes on; only mStop ends
                    // it.
                    Log.d("CommLib", "Thread sleep interrupted.");
                }
            }
        }
    }
}
