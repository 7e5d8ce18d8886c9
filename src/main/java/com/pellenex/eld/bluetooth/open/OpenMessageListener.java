/*
 * Handles messages posted to this handler: those whose what equals OPEN_MESSAGE_RECEIVED are cast
 * to OpenIamMessage and passed to messageReceived on this handler's thread, and all others are
 * ignored.
 */
package com.pellenex.eld.bluetooth.open;

import android.os.Handler;
import android.os.Message;

import br.com.jalnotor.protocol.open.OpenIamMessage;

/**
 * Listener for {@link OpenIamMessage} instances.
 * 
 *
 */
public abstract class OpenMessageListener extends Handler
{
	public static final int OPEN_MESSAGE_RECEIVED = 1;
	public abstract void messageReceived(OpenIamMessage message);
	
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == OPEN_MESSAGE_RECEIVED)
		{
			messageReceived((OpenIamMessage)msg.obj);
		}
	};
}
