/*
 * Defines message type 0x1D with a list of short values; no encoding or decoding is defined here,
 * so everything beyond the type comes from ApplicationMessage.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;

import java.util.ArrayList;
import java.util.List;

public class VarListReadMessage extends ApplicationMessage {
		
	public static final byte MTP_VLRD = (byte) 0x1D;

	private List<Short> varList = new ArrayList<Short>();
		
	public VarListReadMessage() {
		super(MTP_VLRD);
	}

}
