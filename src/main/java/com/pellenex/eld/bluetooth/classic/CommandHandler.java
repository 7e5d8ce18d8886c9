/*
 * Runs received commands one at a time on a background HandlerThread owned by a lazily created
 * singleton. A counter of posted but not yet run commands decides the thread's life: when the last
 * one runs, the thread quits and the singleton is cleared, so the next getInstance builds a fresh
 * thread. The static sendCommand methods send CommandMessages through OpenHandler instead and do
 * not use this thread.
 */
package com.pellenex.eld.bluetooth.classic;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import br.com.jalnotor.protocol.open.app.CommandMessage;

import com.pellenex.eld.bluetooth.open.OpenHandler;

import timber.log.Timber;

public class CommandHandler {
	public static String TAG = CommandHandler.class.getSimpleName();
	private HandlerThread mHandlerThread = new HandlerThread("CommandHandler Thread");
	private int mCounter;
	private Handler mHandler;
	private static CommandHandler sInstance;
	

	private CommandHandler() {
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		mCounter = 0;
	}

	public static synchronized CommandHandler getInstance()
	{
		// Synchronized on the class, so concurrent first calls share one instance.
		if(sInstance == null)
		{
			sInstance = new CommandHandler();
		}
		return sInstance;
	}

	public void onReceiveCommand(Command cmd) {
		Runnable r = new CommandReceiver(cmd);
		// Counts commands posted but not yet run. It is incremented on the caller's thread and
		// decremented on the handler thread, both under the class lock.
		synchronized (CommandHandler.class) {
			// An instance whose thread has already quit forwards the command to the current one,
			// so nothing is posted to a stopped looper; getInstance takes the same reentrant class
			// lock.
			if (sInstance != this) {
				getInstance().onReceiveCommand(cmd);
				return;
			}
			mCounter++;
			mHandler.post(r);
		}
	}

	private class CommandReceiver implements Runnable {
		private Command command;

		public CommandReceiver(Command cmd) {
			command = cmd;
		}

		@Override
		public void run() {
			// The high byte picks the group: 0x1007 & 0xFF00 gives 0x1000.
			short cmdGroupType = (short)(command.getCommandType() & 0xFF00);
			
			// tablet related command group
			if (cmdGroupType == 0x1000) {
				// data2 holds seconds; the long multiply turns 5 into 5000 milliseconds.
				long duration = command.getCommandData2() * 1000L;
				int intensity = command.getCommandData1();
				Timber.d("command received. duration in sec: %d", (duration/1000L));
				
				// Masking with 0xFFFF undoes sign extension, so a type such as 0x9001, stored as a
				// negative short, still compares as its unsigned value.
				switch (command.getCommandType() & 0xFFFF) {
				case 0x1007: // message to driver
					Timber.d("CommandTypes.MESSAGE_TO_DRIVER");
					Activity a = new Activity();
					break;
				default:
					break;
				}
			} 

			synchronized (CommandHandler.class) {
				mCounter--;
				// At zero the thread quits and the singleton is dropped; a command posted later
				// creates a new instance and thread.
				if (mCounter <= 0) {
					mHandlerThread.quit();
					sInstance = null;
				}
			}
		}
	}

	/**
	 * Sends with a callback that only logs the outcome.
	 */
	public static void sendCommand(CommandMessage pCommand) {
		OpenHandler.getInstance().sendMessage(pCommand, new OpenHandler.OpenSendCallback(){
			@Override
			public void onSuccess() {
				Timber.d("command sent successfull");
			}
			@Override
			public void onFailed() {
				Timber.d("command failed");
			} 
		}, true);     
	}  

	public static void sendCommand(CommandMessage pCommand, OpenHandler.OpenSendCallback pCallback) {
		OpenHandler.getInstance().sendMessage(pCommand, pCallback, true);
	}

}
