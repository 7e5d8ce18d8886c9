package com.pellenex.eld.bluetooth.open;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import br.com.jalnotor.protocol.open.app.VarReadResponseMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;
import br.com.jalnotor.protocol.pmp.Pmp;

import com.pellenex.eld.bluetooth.le.BluetoothLeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import timber.log.Timber;

/**
 * Class that handles all OPEN messages received and sent through Bluetooth 4.0
 * 
 *
 */
public class OpenHandlerLe
{
    public final static String TAG = OpenHandlerLe.class.getName();
    
    /** XXTEA key used by the OPEN parser */
    private static final byte[] PST_KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    
    private OpenIamParser parser;
    private BluetoothLeService mBluetoothLeService;

	/**
	 * Keyed by application sequence number; an ACK or NACK with that sequence removes and cancels
	 * the entry. Access is guarded by synchronizing on this map in handle().
	 */
	private Map<Integer, Retransmitter> mRetransmitters = new HashMap<Integer, Retransmitter>();
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	private List<OpenMessageListener> mListeners;
	private List<ParamReader> mParamReaders;
	
	/** Static instance */
	private static OpenHandlerLe instance;
	private static OpenHandlerLe instanceNet;
	
	private Random random = new Random();
    
	/**
	 * Starts a dedicated looper thread, so every send, retransmission and timeout runs serially on
	 * it, off the caller's thread.
	 */
	private OpenHandlerLe(BluetoothLeService bluetoothService)
	{
    	mBluetoothLeService = bluetoothService;
    	parser = new OpenIamParser();
    	parser.setXxteaKey(PST_KEY);
    	mRetransmitters = new HashMap<Integer, Retransmitter>();
    	mHandlerThread = new HandlerThread("OpenHandlerLe Thread");
    	mHandlerThread.start();
    	mHandler = new Handler(mHandlerThread.getLooper());
    	mListeners = new ArrayList<OpenMessageListener>();
    	mParamReaders = new ArrayList<>();
	}
	
	/**
	 * Initializes the handler.
	 * 
	 * @param bluetoothService
	 */
	public static void init(BluetoothLeService bluetoothService)
	{
	    // Only the first call creates the instance; later calls with another service are ignored.
	    // getInstance() returns null until init runs.
	    if(instance == null)
	    {
	        instance = new OpenHandlerLe(bluetoothService);
	    }
	}
	
	/**
	 * Returns the instance of the {@link OpenHandlerLe}
	 * 
	 * @return
	 */
	public static OpenHandlerLe getInstance()
	{
	    return instance;
	}
	
	/**
     * Returns the network instance of the {@link OpenHandlerLe}
     * 
     * @return
     */
	public static OpenHandlerLe getNetworkInstance()
	{
	    // Nothing shown here assigns instanceNet, so this returns null.
	    return instanceNet;
	}
	
	
	
	
	/**
	 * Assigns a new sequence number to the message and queues it for sending.
	 *
	 * @param needAck true if the message should be retransmitted until an ACK arrives
	 */
	public void sendMessage(ApplicationMessage appMessage, OpenSendCallback callback, boolean needAck, int messageType)
	{
	    // The counter is a plain static int with no locking, so concurrent callers can receive the
	    // same sequence, which would collide in mRetransmitters.
	    appMessage.setSequence(SeqNumberCreator.getNewSeqNumber());
	    
		OpenIamMessage openMessage = new OpenIamMessage((byte)0x66);
		
		openMessage.setAppMessage(appMessage);
		
		// A null callback is replaced with a no-op, so later code can always call
		// onSuccess/onFailed without null checks.
		if(callback == null)
		{
			callback = mDummyCallback;
		}

		byte[] messageBytes = openMessage.getBytes();
		
		
		// Reparses the encoded bytes only to log the version; a decode failure is printed and the
		// unparsed placeholder is logged instead. The queued message is openMessage, not this
		// copy.
		OpenIamMessage newMessage = new OpenIamMessage((byte)0x66);
		try {
            newMessage = parser.parse(messageBytes);

        } catch (OpenDecodeException e) {
            e.printStackTrace();
        }
		Timber.d("" + newMessage.getVersion());

		putMessageinQueue(new MessageInfo(openMessage,callback,needAck,messageType));
		
	}

	private void putMessageinQueue(MessageInfo messageInfo)
	{

		MessageSender messageSender = new MessageSender(messageInfo);
		
		// Sending happens asynchronously on the handler thread; the sequence is already assigned
		// at this point.
		mHandler.post(messageSender);
	}
	
	
	/**
	 * Decodes an {@link OpenIamMessage} from a byte buffer and dispatches it
	 * 
	 * @param data
	 */
	public void handle(byte[] data)
	{
	    OpenIamMessage message;
        try
        {
            
            
            message = parser.parse(data);
            byte messageType = message.getAppMessage().getMessageType();
            
            int applMsgType = message.getAppMessage().getMessageType();
            
            // Result is discarded; this call has no visible effect here.
            if (applMsgType == ParamReadResponseMessage.MTP_PRR)
            {
            	message.getIdNumber();
            }
            
			// VarReadResponseMessage.MTP_VRR goes straight to listeners without sending an ACK.
			if(applMsgType == VarReadResponseMessage.MTP_VRR)
			{
				notifyListeners(message);
				return;
			}
			
			//check for param read response
			
			if(applMsgType == ParamReadResponseMessage.MTP_PRR) {
				ParamReadResponseMessage response = new ParamReadResponseMessage();
				response.decode(message.getAppMessage().getApplicationData());
				
				notifyParamReaders(response);
				return;
			}
            
            //Check if is an ACK Message
            if(messageType == AckMessage.MTP_ACK)
            {
            	synchronized(mRetransmitters)
            	{
	            	Retransmitter retransmitter = mRetransmitters.remove(message.getAppMessage().getSequence());
	            	
	            	if(retransmitter != null)
	            	{
	            		retransmitter.cancel();
	            		mHandler.removeCallbacks(retransmitter);
	            		retransmitter.getOpenSendCallback().onSuccess();
	            	}
            	}
            	
              // Application data longer than 6 bytes means another message follows in the same
              // buffer; it is handled recursively starting at byte 21 of the raw data.
              if(message.getAppMessage().getApplicationData().length > 6){
            	  Timber.d("concatenated messages");
                  // There are more messages
                  handle(Arrays.copyOfRange(data, 21, data.length));//next message starts at offset 21
              }
            	
            	return;
            }
            //Check if is an NACK message
            else if(messageType == NAckMessage.MTP_NACK)
            {
            	synchronized(mRetransmitters)
            	{
	            	Retransmitter retransmitter = mRetransmitters.remove(message.getAppMessage().getSequence());
	            	
	            	if(retransmitter != null)
	            	{
	            		retransmitter.cancel();
	            		mHandler.removeCallbacks(retransmitter);
	            		retransmitter.getOpenSendCallback().onFailed();
	            	}
            	}
            	
            	return;
            }

            
            Timber.d("Sending ACK : "+message.getAppMessage().getSequence());
            
            //if it is not an ACK or NACK it is a normal message. So an ACK should be sent
            sendAck(message);
            
            if(message.getAppMessage().getMessageType() == CommandLocalDevMessage.MTP_CLD)
            {
                
                CommandLocalDevMessage commandLocalDevMessage = new CommandLocalDevMessage();
                commandLocalDevMessage.decode(message.getAppMessage().getApplicationData());
               
                
                return;
            }
            if(message.getAppMessage().getMessageType() == EncapsulatedMessage.MTP_ENC_MESSAGE){
            	
            	EncapsulatedMessage midMessage = new EncapsulatedMessage();
            	midMessage.decode(message.getAppMessage().getApplicationData());
            	
            	return;
            }
            
            notifyListeners(message);

        } catch (OpenDecodeException e)
        {
        	Timber.d("Invalid open message");
        }

	}
	
	/**
	 * Sends a ACK Message for a received {@link OpenIamMessage}
	 * 
	 * @param message
	 */
	private void sendAck(OpenIamMessage message)
	{

	    OpenIamMessage ackMessage = message.createAckMessage();
	    
	    if (mBluetoothLeService != null)
	    {
	    	Timber.d("--> OPEN ACK: " + ackMessage.getAppMessage().getSequence());
	        sendCommand(ackMessage, 0);
	    }
	}
	
	/**
	 * Adds new listener for {@link OpenMessageListener} instances
	 * 
	 * @param listener
	 */
	public synchronized void addListener(OpenMessageListener listener)
	{
		mListeners.add(listener);
	}
	

	
	/**
	 * Removes a listener for {@link OpenMessageListener} instances
	 * 
	 * @param listener
	 */
	public synchronized void removeListener(OpenMessageListener listener)
	{
		mListeners.remove(listener);
	}
	
	/**
	 * Adds a {@link ParamReader} waiting for parameter read responses
	 * 
	 * @param paramReader
	 */
	public synchronized void addParamReader(ParamReader paramReader)
	{
		mParamReaders.add(paramReader);
	}
	

	
	/**
	 * Removes a {@link ParamReader}
	 * 
	 * @param paramReader
	 */
	public synchronized void removeParamReader(ParamReader paramReader)
	{
		mParamReaders.remove(paramReader);
	}
	
	/**
	 * Notifies all listeners on a new received {@link OpenIamMessage}
	 * 
	 * @param message
	 */
	public synchronized void notifyListeners(OpenIamMessage message)
	{
		// Messages are posted to each listener's own Handler, so messageReceived runs on that
		// listener's looper, not on the caller's thread.
		for(OpenMessageListener listener : mListeners)
		{
			listener.obtainMessage(OpenMessageListener.OPEN_MESSAGE_RECEIVED, message).sendToTarget();
		}
	}
	
	public synchronized void notifyParamReaders(ParamReadResponseMessage message) {
		for(ParamReader reader : mParamReaders) {
			reader.getHandler().obtainMessage(OpenMessageListener.OPEN_MESSAGE_RECEIVED, message).sendToTarget();
		}
	}
	
	/**
	 * Sends an OPEN message to log device using the PMP protocol
	 * 
	 * @param openMsg
	 * @param messageType
	 */
	private void sendCommand(OpenIamMessage openMsg, int messageType)
	{
		// Writes go only to the characteristic inside the matching service; the payload is wrapped
		// in a PMP frame of type OPEN before being queued on the BLE service. If the service or
		// characteristic is absent the message is silently dropped after a log line.
		List<BluetoothGattService> services = mBluetoothLeService.getSupportedGattServices();
		
		boolean isFound = false;
		
		if (services != null)
		{
			for (BluetoothGattService gattService : services)
			{
				if(gattService == null) continue;
				
				if(gattService.getUuid().toString().equals("49535343-fe7d-4ae5-8fa9-9fafd205e455")) //OPEN service
				{
					BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3"));
					
					
					
					if(characteristic != null)
					{
	                    isFound = true;
	                    byte[] buff = openMsg.getBytes();
	                    final byte[] buffSpp = Pmp.encode(new Pmp.PmpData(Pmp.MessageType.OPEN, buff));
						
						Timber.d("Bytes to send: " + openMsg.getAppMessage().getMessageType() + " / " + Converter.bytesToCharSequence(openMsg.getBytes()));
						mBluetoothLeService.addMessageToQueue(characteristic, buffSpp, messageType);
					}
				}
			}
		}
		
		if(!isFound)
		{
			Timber.d("Service is Not Found");
		}
	}
	
	/**
	 * sequenceId is copied out when the object is built, so it keeps the sequence assigned in
	 * sendMessage.
	 */
	private class MessageInfo
	{
		private OpenIamMessage message;
		private OpenSendCallback callback;
		private int sequenceId;
		private boolean needAck;
		int messageType;
		
			
		
		/**
		 * 
		 * @param message
		 * @param callback
		 * @param needAck 	 If needs the ACK from Log Device
		 * @param messageType
		 */
		public MessageInfo(OpenIamMessage message, OpenSendCallback callback, boolean needAck, int messageType)
		{
			this.message = message;
			this.callback = callback;
			this.sequenceId = message.getAppMessage().getSequence();
			this.needAck = needAck;
			this.messageType = messageType;
		}
	}
	
	
	
	/**
	 * This class is responsible for sending the message as soon as possible. It's called from the Handler and created the Retransmitter if it needed.
	 * 
	 *
	 */
	private class MessageSender implements Runnable
	{
		private MessageInfo messageInfo;
		
		public MessageSender(MessageInfo messageInfo)
		{
			this.messageInfo = messageInfo;
		}
		
		@Override
		public void run()
		{
			Timber.d("send to server msg type:"+messageInfo.message.getAppMessage().getMessageType());
			if (mBluetoothLeService != null)
			{
			    send();
			}
		}
		
		/**
		 * The first transmission happens here; the Retransmitter is registered before the send and
		 * fires first after TIMEOUT.
		 */
		private synchronized void send()
		{
			if(messageInfo.needAck)
			{
				Retransmitter retransmitter = new Retransmitter(messageInfo);
				// The map is modified under the same lock that handle() uses.
				synchronized(mRetransmitters)
				{
					mRetransmitters.put(messageInfo.sequenceId, retransmitter);
				}
				mHandler.postDelayed(retransmitter, Retransmitter.TIMEOUT);
			}
			
		    if (mBluetoothLeService != null)
	        {
                sendCommand(messageInfo.message,messageInfo.messageType);
	        }
		}
		
	}
	
	
	
	/*
	 * ============================= INNER CLASS =================================================
	 */
	
	
	/**
	 * This class is responsible for the retry if the message needs to be send again, when there is no ACK
	 * 
	 *
	 */
	private class Retransmitter implements Runnable
	{
		private MessageInfo messageInfo;
		private int attempts;
		private boolean canceled;
		
		/**
		 * TIMEOUT is in milliseconds. With MAX_RETRIES 5, a message is sent once plus up to 5
		 * resends, 30 s apart. onFailed fires on the run after the last resend, about 6 × 30 s =
		 * 180 s after the first send.
		 */
		public static final int TIMEOUT = 30000;
		public static final int MAX_RETRIES = 5;
		
		public Retransmitter(MessageInfo messageInfo)
		{
			this.messageInfo = messageInfo;
			this.attempts = MAX_RETRIES;
			this.canceled = false;
		}
		
		@Override
		public void run()
		{
			// Set by an ACK or NACK; a run already queued then does nothing and does not
			// reschedule itself.
			if(canceled) return;
			
			if(attempts > 0)
			{
				if (mBluetoothLeService != null)
				{
					resend();
				}
			}
			else
			{
				Timber.d("Failed to resend message. No more attempts.");
				messageInfo.callback.onFailed();
				cancel();
				removeFromQueue();
			}
		}
		
		private void resend()
		{
			Timber.d("--> RESEND OPEN: " + messageInfo.sequenceId);
		    
			if (mBluetoothLeService != null)
	        {
                sendCommand(messageInfo.message,messageInfo.messageType);
	        }
			
			attempts--;
			// Reschedules itself; the chain ends only via cancel or when attempts reaches 0.
			mHandler.postDelayed(this, TIMEOUT);
		}
		
		public OpenSendCallback getOpenSendCallback()
		{
			return messageInfo.callback;
		}
		
		public void cancel()
		{
			canceled = true;
		}
		
		/**
		 * Synchronizes on the map, so it excludes handle().
		 */
		private synchronized void removeFromQueue()
		{
			synchronized(mRetransmitters)
			{
				mRetransmitters.remove(messageInfo.sequenceId);
			}
		}
	}
	
	/**
	 * Sequence number creator
	 * 
	 *
	 */
	private static class SeqNumberCreator
	{
        /** Control for the sequence */
        private static int sequenceCounter = 0;
        
        /**
         * Returns a new sequence number
         * 
         * @return
         */
        public static int getNewSeqNumber()
        {
            return ++sequenceCounter;
        }
	}

	/**
	 * Callback that is called for the Sent Open message. The onSuccess will be called when the ACK arrives, onFailed on a NACK or when the retries run out.
	 * 
	 *
	 */
	public interface OpenSendCallback
	{
		void onSuccess();
		
		void onFailed();
	}

	
	
	
	/** Dummy callback */
	private OpenSendCallback mDummyCallback = new OpenSendCallback()
	{
		
		@Override
		public void onSuccess()
		{
			
		}
		
		@Override
		public void onFailed()
		{
			
		}
	};	
	
	
}
