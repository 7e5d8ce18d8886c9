/*
 * Wraps application messages in protocol frames, sends them over the shared communication service
 * and tracks the ones awaiting an acknowledgement. sendMessage stamps a sequence number and posts
 * a MessageSender onto one background handler thread, so sends leave in posting order; when an ack
 * is needed, a Retransmitter keyed by that sequence is registered and rescheduled until handle
 * sees the matching ack or nack, the link drops, or attempts run out. handle parses each incoming
 * frame and routes it to parameter state, the command handler, listeners or param readers. init
 * must run before getInstance returns non-null.
 */
package com.pellenex.eld.bluetooth.open;

import android.os.Handler;
import android.os.HandlerThread;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.OpenIamMessage;
import br.com.jalnotor.protocol.open.OpenIamParser;
import br.com.jalnotor.protocol.open.app.AckMessage;
import br.com.jalnotor.protocol.open.app.CommandLocalDevMessage;
import br.com.jalnotor.protocol.open.app.EncapsulatedMessage;
import br.com.jalnotor.protocol.open.app.NAckMessage;
import br.com.jalnotor.protocol.open.app.ParamReadResponseMessage;
import br.com.jalnotor.protocol.open.app.ParameterData;
import br.com.jalnotor.protocol.open.app.VarReadResponseMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;

import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.classic.Command;
import com.pellenex.eld.bluetooth.classic.CommandHandler;
import com.pellenex.eld.home.telemetry.TruckData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

/**
 * Provide API for sending ApplicationMessage to the server and broadcasting
 * received message.
 */
public class OpenHandler {

    public static String TAG = OpenHandler.class.getSimpleName();

    private static final String LOG_TAG = "PND OpenHandler";
    private static OpenHandler instance;
    private static OpenHandler instanceNet;

    private OpenIamParser parser;
    private CommService commService;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Pending acknowledgements keyed by sequence number; every access synchronizes on the map
     * itself, because handle runs on the caller's thread while retransmitters run on the handler
     * thread.
     */
    private Map<Integer, Retransmitter> mRetransmitters = new HashMap<Integer, OpenHandler.Retransmitter>();

    /**
     * Both lists are guarded by this object's monitor through the synchronized add, remove and
     * notify methods.
     */
    private List<OpenMessageListener> mListeners;
    private List<ParamReader> mParamReaders;

    /**
     * Sixteen-byte key handed to the parser in the constructor; sixteen bytes is the XXTEA key
     * size.
     */
    private static final byte[] PST_KEY = new byte[]{0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00};

    /**
     * Substituted for a null callback in sendMessage so the ack, nack and retransmission paths can
     * call onSuccess and onFailed without null checks.
     */
    private OpenSendCallback mDummyCallback = new OpenSendCallback() {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed() {
        }
    };

    private Random random = new Random();

    /**
     * Shared by every send; pre-increment makes the first number 1, and the int counter wraps to
     * negative after Integer.MAX_VALUE.
     */
    private static class SeqNumberCreator {
        private static int sequenceCounter = 0;

        public static int getNewSeqNumber() {
            return ++sequenceCounter;
        }
    }

    /**
     * Creates the singleton only on the first call; later calls keep the first commService and
     * ignore their argument.
     */
    public static void init(CommService commService) {
        if (instance == null) {
            instance = new OpenHandler(commService);
        }
    }

    public static OpenHandler getInstance() {
        return instance;
    }

    public static OpenHandler getNetworkInstance() {
        return instanceNet;
    }

    /**
     * Starts a dedicated HandlerThread and binds mHandler to its looper, so every queued send and
     * retransmission timer runs on that one thread in the order posted.
     */
    private OpenHandler(CommService commService) {
        this.commService = commService;
        parser = new OpenIamParser();
        parser.setXxteaKey(PST_KEY);
        mRetransmitters = new HashMap<Integer, OpenHandler.Retransmitter>();
        mHandlerThread = new HandlerThread("OpenHandler Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mListeners = new ArrayList<OpenMessageListener>();
        mParamReaders = new ArrayList<ParamReader>();
    }

    /**
     * Puts the ApplicationMessage into iam message and puts it to message queue
     * for sending. Messages will be sent in the order they are put.
     */
    public void sendMessage(ApplicationMessage message, OpenSendCallback callback, boolean needAck) {
        // The number is set before MessageInfo is built, because MessageInfo copies it as the key
        // an incoming ack or nack is matched against.
        message.setSequence(SeqNumberCreator.getNewSeqNumber());

        OpenIamMessage iamMessage = new OpenIamMessage((byte) 102);
        iamMessage.setAppMessage(message);
        iamMessage.setIdNumber(TruckData.getInstance().getResolvedPin());

        if (callback == null) {
            callback = mDummyCallback;
        }

        {
            // Encodes the frame, parses the bytes back and logs the version; the result stays
            // local and a decode failure only prints its trace, so what gets queued is unaffected.
            byte[] bytes = iamMessage.getBytes();
            OpenIamMessage openIamMessage = new OpenIamMessage((byte) 102);
            try {
                openIamMessage = parser.parse(bytes);
            } catch (OpenDecodeException e) {
                e.printStackTrace();
            }
            Timber.d("" + openIamMessage.getVersion());
        }

        MessageInfo messageInfo = new MessageInfo(iamMessage, callback, needAck);

        putMessageinQueue(messageInfo);
    }

    /**
     * Puts the ApplicationMessage into iam message and puts it to message queue
     * for sending. Messages will be sent in the order they are put.
     */
    public int sendMessage(ApplicationMessage message, OpenSendCallback callback, boolean needAck,
                           int maxRetry, int retryInterval) {
        // Returns this sequence so the caller can match a later outcome to the request; maxRetry
        // and retryInterval in milliseconds replace the defaults of 5 and 30 000.
        int sequence = SeqNumberCreator.getNewSeqNumber();
        message.setSequence(sequence);

        OpenIamMessage iamMessage = new OpenIamMessage((byte) 102);
        iamMessage.setAppMessage(message);
        iamMessage.setIdNumber(TruckData.getInstance().getResolvedPin());

        if (callback == null) {
            callback = mDummyCallback;
        }

        MessageInfo messageInfo = new MessageInfo(iamMessage, callback, needAck);
        messageInfo.setMaxRetries(maxRetry);
        messageInfo.setTimeout(retryInterval);

        putMessageinQueue(messageInfo);

        return sequence;
    }

    /**
     * Only posts a MessageSender, so nothing is sent on the caller's thread.
     */
    private void putMessageinQueue(MessageInfo messageInfo) {
        MessageSender messageSendRunnable = new MessageSender(messageInfo);
        mHandler.post(messageSendRunnable);
    }

    /**
     * If the message is ack message cancels the retransmission loop for this
     * message. Else sends ap message to registered listeners.
     */
    public void handle(byte[] data) {
        try {
            // Runs on whichever thread calls it; a frame that fails to decode is dropped with no
            // ack, callback or notification.
            OpenIamMessage message = parser.parse(data);
            if (message.getAppMessage().getMessageType() == VarReadResponseMessage.MTP_VRR) {
                notifyListeners(message);

            } else if (message.getAppMessage().getMessageType() == ParamReadResponseMessage.MTP_PRR) {
                ParamReadResponseMessage paramData = new ParamReadResponseMessage();
                paramData.decode(message.getAppMessage().getApplicationData());
                List<ParameterData> list = paramData.getParamData();

                // Param readers are notified even when the response carries no data; only the PIN
                // and firmware updates require a first entry.
                boolean hasData = list != null && !list.isEmpty();

                if (paramData.getParamIndex() == TruckData.REQUEST_PIN && hasData) { // PIN
                    // The PIN is the first parameter entry's bytes converted to an int and stored
                    // in TruckData.
                    int pin = Converter.bytesToInt(list.get(0).getData());
                    Timber.d("Response from REQUEST_PIN read: " + pin);
                    TruckData.getInstance().setPin(pin);

                } else if (paramData.getParamIndex() == TruckData.REQUEST_FIRMWARE_VERSION && hasData) { // Firmware version
                    Timber.d("Response from REQUEST_FIRMWARE_VERSION read: " + list.get(0).getData());
                    TruckData.getInstance().setDongleFirmwareVersion(list.get(0).getData());

                }
                notifyParamReaders(paramData);
            } else if (message.getAppMessage().getMessageType() == AckMessage.MTP_ACK) {
                // Removing and cancelling the entry before the callback stops a timer already due
                // from resending or reporting failure; an ack whose sequence has no entry, such as
                // one for a message sent without needAck, is ignored.
                synchronized (mRetransmitters) {
                    Retransmitter retransmitter = mRetransmitters.remove(message.getAppMessage()
                            .getSequence());
                    if (retransmitter != null) {
                        retransmitter.cancel();
                        mHandler.removeCallbacks(retransmitter);

                        retransmitter.getOpenSendCallback().onSuccess();
                    }
                }
            } else if (message.getAppMessage().getMessageType() == NAckMessage.MTP_NACK) {
                synchronized (mRetransmitters) {
                    Retransmitter retransmitter = mRetransmitters.remove(message.getAppMessage()
                            .getSequence());
                    if (retransmitter != null) {
                        retransmitter.cancel();
                        mHandler.removeCallbacks(retransmitter);
                        retransmitter.getOpenSendCallback().onFailed();
                    }
                }
            } else {
                // acknowledge every other message
                sendAck(message);

                // A local-device command is rebuilt as a Command from its id and two parameters
                // and handed to the CommandHandler singleton, not to the listeners.
                if (message.getAppMessage().getMessageType() == CommandLocalDevMessage.MTP_CLD) {
                    CommandLocalDevMessage commandLocalDevMessage = new CommandLocalDevMessage();
                    commandLocalDevMessage.decode(message.getAppMessage().getApplicationData());

                    Command command = new Command(commandLocalDevMessage.getCommandId(),
                            commandLocalDevMessage.getParameter1(),
                            commandLocalDevMessage.getParameter2());

                    CommandHandler.getInstance().onReceiveCommand(command);
                } else if (message.getAppMessage().getMessageType() == EncapsulatedMessage.MTP_ENC_MESSAGE) {
                    // Encapsulated messages are decoded here and reach neither listeners nor param
                    // readers.
                    EncapsulatedMessage eldMessage = new EncapsulatedMessage();
                    eldMessage.decode(message.getAppMessage().getApplicationData());
                } else {
                    notifyListeners(message);
                }
            }
        } catch (OpenDecodeException e) {
        }
    }

    private void sendAck(OpenIamMessage message) {
        // The ack is built from the received frame and sent only when a commService exists.
        OpenIamMessage ackIamMessage = message.createAckMessage();

        if (commService != null) {
            commService.send(ackIamMessage);
            return;
        }

    }

    public synchronized void addListener(OpenMessageListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(OpenMessageListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void addParamReader(ParamReader reader) {
        mParamReaders.add(reader);
    }

    public synchronized void removeParamReader(ParamReader reader) {

        mParamReaders.remove(reader);
    }

    /**
     * Send message to registered OpenMessageListeners
     */
    public synchronized void notifyListeners(OpenIamMessage message) {
        // Each non-null listener receives message code 1 with the parsed frame attached, through
        // obtainMessage and sendToTarget.
        for (OpenMessageListener l : mListeners) {
            if (l != null) {
                l.obtainMessage(1, message)
                        .sendToTarget();
            }
        }
    }

    public synchronized void notifyParamReaders(ParamReadResponseMessage message) {
        for (ParamReader l : mParamReaders) {
                l.getHandler().obtainMessage(1, message)
                        .sendToTarget();
        }
    }

    /**
     * Per-send state shared by MessageSender and Retransmitter; the sequence is read from the app
     * message at construction, so setSequence must run first.
     */
    private class MessageInfo {
        private OpenIamMessage message;
        private OpenSendCallback callback;
        private int sequenceId;
        private boolean needAck;
        private boolean useGprs;
        private int maxRetries;
        private int timeout;

        public MessageInfo(OpenIamMessage msg, OpenSendCallback callback, boolean needAck) {
            message = msg;
            this.callback = callback;
            sequenceId = msg.getAppMessage().getSequence();

            this.needAck = needAck;
            this.maxRetries = 5;
            this.timeout = 30 * 1000;

        }

        public int getMaxRetries() {
            return maxRetries;
        }

        public void setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setUseGprs() {
            this.useGprs = true;
        }
    }

    /**
     * Re-sends one message every TIMEOUT milliseconds until cancelled or out of attempts. With the
     * defaults of 5 and 30 000 ms, MessageSender sends at 0 s and schedules this for 30 s; runs at
     * 30, 60, 90, 120 and 150 s each resend and count attempts down to 0, so the run at 180 s
     * reports onFailed after six transmissions in all. A maxRetry of 0 fails at the first timeout
     * after one send.
     */
    private class Retransmitter implements Runnable {
        private MessageInfo messageInfo;
        private boolean canceled;
        private int attempts;
        private int TIMEOUT = 30 * 1000;
        private int MAX_RETRIES = 5;
        public static final int GPRS_WAIT_TIME = 15 * 1000;

        public Retransmitter(MessageInfo messageInfo) {
            this.messageInfo = messageInfo;
            Timber.d("set attempts" + messageInfo.getMaxRetries());
            attempts = messageInfo.getMaxRetries();
            canceled = false;
        }

        @Override
        public void run() {
            // A cancelled instance may still have a run queued; this check makes that run do
            // nothing.
            if (canceled) {
                return;
            }
            if (attempts > 0) {

                // With a null commService neither resend nor failure happens and nothing is
                // rescheduled, so the callback is never called.
                if (commService != null) {
                    if (commService.isBtConnected()) {
                        resend();
                    } else {
                        Timber.d("Failed to send message to tracker. Tracker is not connected.");
                        // A dropped link fails the message at once instead of using up the
                        // remaining attempts.
                        messageInfo.callback.onFailed();
                        cancel();
                        removeFromQueue();
                    }
                }

            } else {
                Timber.d("Failed to resend message. No more attempts.");
                messageInfo.callback.onFailed();
                cancel();
                removeFromQueue();
            }
        }

        private void resend() {
            Timber.d("Resend message id:" + messageInfo.sequenceId);

            // If the entry is gone, an ack, nack or failure has already retired this message, so
            // it returns without sending or rescheduling.
            synchronized (mRetransmitters) {
                Retransmitter removed = mRetransmitters.remove(messageInfo.sequenceId);
                if (removed != null) {
                    mHandler.removeCallbacks(removed);

                    // The sequence written back is the one the entry already holds, so every
                    // retransmission carries the original number and an ack for any copy finds the
                    // same map key.
                    int newSeq = removed.messageInfo.sequenceId;
                    ApplicationMessage appMessage = removed.messageInfo.message.getAppMessage();
                    appMessage.setSequence(newSeq);
                    removed.messageInfo.sequenceId = newSeq;
                    removed.messageInfo.message.setAppMessage(appMessage);
                } else {
                    return; // acknowledged or dropped meanwhile
                }

                if (commService != null) {
                    commService.send(removed.messageInfo.message);
                }
                attempts--;

                // Re-registered under the same key so the next ack or the next timer run can find
                // it.
                mRetransmitters.put(removed.messageInfo.sequenceId, removed);
                Timber.d("put : " + removed.messageInfo.sequenceId);
                messageInfo = removed.messageInfo;
            }
            // Posted outside the lock; the delay is the TIMEOUT copied from MessageInfo when the
            // message was first sent.
            mHandler.postDelayed(this, getTIMEOUT());
        }

        public OpenSendCallback getOpenSendCallback() {
            return messageInfo.callback;
        }

        /**
         * Only sets the flag that run checks; removing the map entry and pending callbacks is left
         * to the caller.
         */
        public void cancel() {
            canceled = true;
        }

        /**
         * Drops the entry by sequence, so a late ack or nack for this message finds nothing and
         * triggers no callback.
         */
        private synchronized void removeFromQueue() {
            synchronized (mRetransmitters) {
                mRetransmitters.remove(messageInfo.sequenceId);
            }
        }

        public int getTIMEOUT() {
            return TIMEOUT;
        }

        public void setTIMEOUT(int tIMEOUT) {
            TIMEOUT = tIMEOUT;
        }

        public int getMAX_RETRIES() {
            return MAX_RETRIES;
        }

        public void setMAX_RETRIES(int mAX_RETRIES) {
            MAX_RETRIES = mAX_RETRIES;
        }
    }

    private class MessageSender implements Runnable {

        private MessageInfo messageInfo;

        public MessageSender(MessageInfo messageInfo) {
            this.messageInfo = messageInfo;
        }

        @Override
        public void run() {
            Timber.d("send to server msg type:"
                    + messageInfo.message.getAppMessage().getMessageType());

            // Without a commService nothing is sent, no retransmitter is registered and the
            // callback is never called.
            if (commService != null) {
                send();
            }
        }

        private synchronized void send() {
            {
                // The retransmitter is registered before the first send, so an ack that comes back
                // quickly still finds its entry; its first run is one timeout after this send.
                if (messageInfo.needAck) {
                    Retransmitter retransmitter = new Retransmitter(messageInfo);
                    synchronized (mRetransmitters) {
                        mRetransmitters.put(messageInfo.sequenceId, retransmitter);
                    }
                    retransmitter.setMAX_RETRIES(messageInfo.getMaxRetries());
                    retransmitter.setTIMEOUT(messageInfo.getTimeout());
                    mHandler.postDelayed(retransmitter, messageInfo.getTimeout());
                }
            }

            if (commService != null) {
                commService.send(messageInfo.message);
            }
        }
    }

    /**
     * onSuccess follows a matching ack on the thread calling handle; onFailed follows a nack
     * there, or a lost link or exhausted attempts on the handler thread.
     */
    public interface OpenSendCallback {
        void onSuccess();

        void onFailed();
    }
}
