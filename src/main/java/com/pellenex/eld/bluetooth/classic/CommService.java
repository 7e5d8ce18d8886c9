/*
 * Holds one process-wide link to the tracker: init builds a CommController with this instance as
 * its listener, along with the OpenHandler and AGPS control. Incoming bytes go from onDataReceived
 * into a PmpController, whose listener passes OPEN frames to the OpenHandler. Outgoing OPEN
 * messages are wrapped in a Pmp OPEN frame and sent as raw bytes. Connection events from the
 * controller update a connected flag and are forwarded to every registered CommListener.
 */
package com.pellenex.eld.bluetooth.classic;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.jalnotor.pnd.commlib.CommController;
import br.com.jalnotor.pnd.commlib.CommController.CommError;
import br.com.jalnotor.pnd.commlib.CommController.CommType;
import br.com.jalnotor.pnd.commlib.CommControllerListener;
import br.com.jalnotor.pnd.commlib.CommData;
import br.com.jalnotor.protocol.open.OpenIamMessage;
import br.com.jalnotor.protocol.pmp.Pmp;
import br.com.jalnotor.protocol.pmp.Pmp.MessageType;
import br.com.jalnotor.protocol.pmp.Pmp.PmpData;

import com.pellenex.eld.bluetooth.AGPScontrol;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.bluetooth.protocol.PmpController;
import com.pellenex.eld.bluetooth.protocol.PmpDataListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Communication Service
 *
 */
public class CommService extends BroadcastReceiver implements CommControllerListener {
	protected static final String LOG_TAG = "PND " + "CommService";
	protected static final String TAG = CommService.class.getSimpleName();

	/**
	 * Created by the first init and kept after end; getInstance returns null before that first
	 * init.
	 */
	private static CommService instance;
	private static Context mContext;

	/**
	 * Set on the first disconnect; no code in this class clears it.
	 */
	private boolean wasConnected = false;
	/**
	 * Follows controller events only; isBtConnected asks the controller instead.
	 */
	private boolean mTrackerConnected = false;
	static AGPScontrol mAGPScontrol;

	//OPEN
	private OpenHandler mOpenHandler;

	/**
	 * Declared before mPmpController, so it is already assigned when that field's initializer
	 * passes it in; frame types other than OPEN are ignored.
	 */
	private PmpDataListener mPmpListener =  new PmpDataListener() {
		@Override
		public void onDataReceived(PmpData pData) {
			switch (pData.getType()) {
			case OPEN:
				// mOpenHandler is null after end(), so OPEN data arriving then would throw here.
				mOpenHandler.handle(pData.getData());
				break;
			}
		}
	};

	/**
	 * Only a call while the controller is unset (first call, or after end()) has any effect.
	 * OpenHandler.init gets the instance before mOpenHandler is set, so OPEN data arriving in
	 * between would meet a null handler.
	 */
	public static void init(Context ctx) {
		if (instance == null) {
			instance = new CommService();
		}
		if (instance.mCommController == null) {
			mContext = ctx;
			// The controller is given the application context rather than ctx itself.
			instance.mCommController = new CommController(ctx.getApplicationContext(), instance);
			OpenHandler.init(instance);
			mAGPScontrol = new AGPScontrol(ctx);
			instance.mOpenHandler = OpenHandler.getInstance();
		}
	}

	/**
	 * The instance stays set after end(); a later init() rebuilds its controller and sets its
	 * OPEN handler again (the OpenHandler singleton, bound to this same instance, is kept).
	 */
	public static void end() {
		Timber.d("Teclado end CommService");
		if (instance != null) {
			instance.mOpenHandler = null;
			instance.mCommController = null;
		}
	}

	public static CommService getInstance() {
		return instance;
	}

	private List<CommListener> mListeners = new ArrayList<CommListener>();
	private PmpController mPmpController = new PmpController(mPmpListener);
	private List<StatusUpdateListener> mStatusListeners = new ArrayList<CommService.StatusUpdateListener>();

	private CommController mCommController;

	public interface StatusUpdateListener {
	}

	public interface CommListener {
		public void onConnectFail(CommType type);
		public void onDisconnect(CommType type);
		public void onConnect(CommType type);
	}

	public void addListener(CommListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(CommListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Each method that delegates to mCommController needs init to have run with no end() since;
	 * otherwise mCommController is null and the call throws NullPointerException.
	 */
	public void setBluetoothDevice(BluetoothDevice device) {
		mCommController.setBluetoothDevice(device);
	}

	public BluetoothDevice getBluetoothDevice() {
		return mCommController.getBluetoothDevice();
	}

	public synchronized void addStatusUpdateListener(StatusUpdateListener listener) {
		mStatusListeners.add(listener);
	}

	public synchronized void removeStatusUpdateListener(StatusUpdateListener listener) {
		mStatusListeners.remove(listener);
	}

	public void startConnection(CommType connectionMode) {
		mCommController.startConnection(connectionMode);
	}

	public void endConnection() {
		// Auto-reconnect is switched off before ending, so the controller is not left set to
		// reconnect.
		mCommController.setAutoReconnect(false);
		mCommController.endConnection();
	}

	public void send(byte[] pData) {
		// The whole array is sent, with its length passed explicitly.
		mCommController.sendData(new CommData(pData, pData.length));
	}

	public void send(OpenIamMessage pData) {
		// Framed as Pmp OPEN data, the same frame type mPmpListener accepts on receive.
		send(Pmp.encode(new PmpData(MessageType.OPEN, pData.getBytes())));
	}

	@Override
	public void onError(CommType type, CommError error) {
		Timber.d("CommListener::onError");
		// A failed connect clears the flag and is reported as onConnectFail, not as onDisconnect.
		mTrackerConnected  = false;

		for (CommListener listener : mListeners) {
			listener.onConnectFail(type);
		}
	}

	@Override
	public void onDisconnect(CommType type) {
		Timber.d("CommListener::onDisconnect");
		mTrackerConnected = false;
		wasConnected = true;

		for (CommListener listener : mListeners) {
			listener.onDisconnect(type);
		}

	}

	@Override
	public void onConnect(CommType type) {
		Timber.d("CommListener::onConnect");
		mTrackerConnected = true;

		for (CommListener listener : mListeners) {
			listener.onConnect(type);
		}
	}

	@Override
	public void onDataReceived(CommData pData) {
		// Bytes go to mPmpController, which was built with mPmpListener, the listener that routes
		// OPEN frames.
		mPmpController.feed(pData.get());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is compared to BluetoothDevice.ACTION_ACL_CONNECTED.
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
			Timber.d("ACTION_ACL_CONNECTED");
		}   
	}

	public boolean isConnecting() {
		return mCommController.isConnecting();
	}

	public void setAutoReconnect(boolean autoReconnect) {
		mCommController.setAutoReconnect(autoReconnect);
	}

	public boolean isAutoReconnect() {
		return mCommController.isAutoReconnect();
	}

	public boolean isBtConnected() {
		return mCommController.isConnected();
	}
}
