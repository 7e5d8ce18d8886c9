/*
 * Models the type 0x13 application message, which declares no fields of its own.
 */
package br.com.jalnotor.protocol.open.app.download;

import br.com.jalnotor.protocol.open.ApplicationMessage;

public class StopDownload extends ApplicationMessage{

	public static final byte MTP_SOD = 0x13;
	
	public StopDownload ()
	{
		super(MTP_SOD);
	}
	
}
