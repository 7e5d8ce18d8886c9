/*
 * Splits a raw record by its type byte at index 2 into the payload after it, dropping the record's
 * last two bytes.
 */
package br.com.jalnotor.protocol.open.app.download;

import java.util.Arrays;

public class DownloadSegment {

	public static final byte URA = (byte)0x94;
	
	public static final byte CCD = (byte)0x93;
	
	public static final byte SSG = (byte)0x92;
	
	private byte[] Data;
	
	private byte type;
	
	public DownloadSegment (byte[] newSegment)
	{
		decode( newSegment);
	}
	
	public void decode (byte[] newSegment)
	{
		setType (newSegment[2]);
		
		switch(getType())
		{
		case URA:
		case CCD:
			
			// A 16-byte record keeps only bytes 3 to 13, the 11-byte length that CheckCodeData and
			// UpdateRunningArea extend with a generated key.
			if (newSegment.length == 16){
				Data = Arrays.copyOfRange(newSegment, 3, 14);
			
			break;
			}
			
			Data = Arrays.copyOfRange(newSegment, 3, newSegment.length-2);
			break;
		case SSG:
			Data = Arrays.copyOfRange(newSegment, 3, newSegment.length-2);
			break;
			
		}
		
	}

	public byte[] getData() {
		return Data;
	}

	public byte getType() {
		return type;
	}

	private void setType(byte type) {
		this.type = type;
	}
	
	
}
