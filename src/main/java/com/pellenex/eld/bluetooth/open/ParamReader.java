/*
 * Reads one device parameter. read sends a request through the shared OpenHandlerLe instance,
 * registers itself for parameter read responses and schedules a timeout. Responses and timeouts
 * both arrive through ResponseHandler, on the looper of the thread that created the reader. The
 * first response with a matching index clears the waiting flag, cancels the timeout and
 * unregisters the reader. OpenHandlerLe.init must have run first.
 */
package com.pellenex.eld.bluetooth.open;

import android.os.Handler;
import android.os.Message;

import br.com.jalnotor.protocol.open.app.ParamReadMessage;
import br.com.jalnotor.protocol.open.app.ParamReadResponseMessage;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ParamReader {
	private static final long DEFAULT_TIMEOUT = 20000;
	/**
	 * Negative, so it differs from OPEN_MESSAGE_RECEIVED, which notifyParamReaders uses for
	 * responses.
	 */
	private static final int MESSAGE_TIMEOUT = -1;
	
	private ScheduledFuture<?> mTimeoutTask;
	private boolean isWaitingResp = false;
	/**
	 * One thread shared by every reader, so the timeout checks of concurrent reads run one after
	 * another.
	 */
	private static ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(1);
	private ResponseReceiver mReceiver;
	private int mIndex;
	private ResponseHandler mHandler;
	
	public interface ResponseReceiver {
		public void onResponse(ParamReadResponseMessage message);
		public void onTimeout();
	}
	
	public ParamReader(ResponseReceiver receiver) {
		mReceiver = receiver;
		mHandler = new ResponseHandler(this);
	}
	
	public ResponseHandler getHandler() {
		return mHandler;
	}
	
	public void read(int paramIndex) {
		read(paramIndex, 1, DEFAULT_TIMEOUT);
	}
	
	public void read(int paramIndex, int paramSubIndex, long timeout) {
		// Set before the request is queued so that a fast response is not dropped by the waiting
		// check in ResponseHandler.
		setWaitingResp(true);
		mIndex = paramIndex;
		
		ParamReadMessage paramReadMsg = new ParamReadMessage();
		paramReadMsg.setParamIndex((short)paramIndex);
		paramReadMsg.addParamSubIndex((short)paramSubIndex);
		
		OpenHandlerLe openHandler = OpenHandlerLe.getInstance();
		OpenHandlerLe.OpenSendCallback sendCallback = new OpenHandlerLe.OpenSendCallback()
		{	
			@Override
			public void onSuccess()
			{
				//do nothing
			}
			
			@Override
			public void onFailed()
			{
				stopListenOpen();
				setWaitingResp(false);
				mHandler.obtainMessage(MESSAGE_TIMEOUT).sendToTarget();
			}
		};
		
		openHandler.sendMessage(paramReadMsg, sendCallback, false, 12);
		openHandler.addParamReader(this);
		
		mTimeoutTask = sExecutor.schedule(new Runnable() {
			
			@Override
			public void run() {
				// The synchronized flag, not cancellation, is what stops a timeout that fires
				// after a response was already handled.
				if(isWaitingResp()) {
					Timber.d("Read parameter timeout");
					stopListenOpen();
					setWaitingResp(false);
					mHandler.obtainMessage(MESSAGE_TIMEOUT).sendToTarget();
				}
			}
		}, timeout, TimeUnit.MILLISECONDS);
	}
	
	private synchronized boolean isWaitingResp() {
		return isWaitingResp;
	}
	
	private synchronized void setWaitingResp(boolean isWaiting) {
		isWaitingResp = isWaiting;
	}
	
	private void notifyRequester(ParamReadResponseMessage response) {
		setWaitingResp(false);
		mTimeoutTask.cancel(true);
		stopListenOpen();
		mReceiver.onResponse(response);
	}
	
	private void stopListenOpen() {
		OpenHandlerLe openHandler = OpenHandlerLe.getInstance();
		openHandler.removeParamReader(this);
	}
	
	static class ResponseHandler extends Handler {
		private WeakReference<ParamReader> readerRef;
		
		public ResponseHandler(ParamReader reader) {
			readerRef = new WeakReference<>(reader);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_TIMEOUT) {
				if(readerRef.get() != null) {
					readerRef.get().mReceiver.onTimeout();
				}
				return;
			}
			
			ParamReadResponseMessage response = (ParamReadResponseMessage)msg.obj;
			//check for correct index
			if (readerRef.get() != null && readerRef.get().isWaitingResp() && readerRef.get().mIndex == response.getParamIndex()) {
				readerRef.get().notifyRequester(response);
			}
		}
	}
}
