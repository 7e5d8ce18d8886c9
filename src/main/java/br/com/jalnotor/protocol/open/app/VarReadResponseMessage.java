/*
 * Carries the answer to a variable read, message type 0x1F: a count byte followed, for each
 * variable, by a 16-bit index, a 16-bit length and that many data bytes, all big-endian. decode
 * builds one CanVar per entry and appends it to CanVarList; encoding writes the count nvr and then
 * each CanVar's own getEnclosedData bytes. nvr is kept by addCanData and by decode, so entries
 * added directly to the list from getCanVarList are not counted.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class VarReadResponseMessage extends ApplicationMessage {
	public static final byte MTP_VRR = (byte) 0x1F;
	
	// Number of Variable Read
	private byte nvr = 0;

	private short vri;
	private byte vrs;
	private byte[] data;
	
	private List<CanVar> CanVarList = new ArrayList<CanVar>();
	
		
	public byte getNvr() {
		return nvr;
	}


	public VarReadResponseMessage() {
		super(MTP_VRR);
	}
	
	
	public short getVri() {
		return vri;
	}

	public void setVri(short vri) {
		this.vri = vri;
	}

	public byte getVrs() {
		return vrs;
	}

	public void setVrs(byte vrs) {
		this.vrs = vrs;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void addCanData(CanVar data) {
		this.CanVarList.add(data);
		// nvr is the count getEnclosedData writes, so it has to grow with each added entry; as a
		// byte it wraps to 0 after 255.
		this.nvr++;
	}
	
	public List<CanVar> getCanVarList() {
		return CanVarList;
	}
	
	@Override
	public void decode(byte[] data) throws OpenDecodeException {
		super.decode(data);
		
		try {
			ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);

			// The count byte is read as unsigned. Decoded
			// entries are appended to any entries already in the list.
			nvr = (byte) bb.get();			
			for (int i = 0; i < (nvr & 0xFF); i++) {
				short indexCanFD = bb.getShort();
				// The length is a signed short, so a value of 0x8000 or more reads as negative and
				// the array allocation fails, ending in a decode failure.
				short sizeCanFD = bb.getShort();
				byte[] dataCanFD = new byte[sizeCanFD];
				for (short j = 0; j < sizeCanFD; j++) {
					dataCanFD[j] = bb.get();
				}
				CanVar canFD = new CanVar(indexCanFD,sizeCanFD,dataCanFD);
				CanVarList.add(canFD);
			}
		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message");
		}
	}
	
	@Override
	protected byte[] getEnclosedData() {
	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	   DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
	   try {
		   dataOut.write(nvr);
		   for (CanVar data : CanVarList) {
			   // decode expects each entry as index, length and data, so CanVar.getEnclosedData
			   // must produce that layout for the message to decode back the same.
			   dataOut.write(data.getEnclosedData());
		   }		   
	   } catch (IOException ioException) {
		   System.out.println("error on convert to byte array");
	   }
	   return byteArrayOutputStream.toByteArray();
	}
	
	@Override
	public String toString() {
		String out = "SEQ: " + super.getSequence() + " " +
				"MTP: 0x" + Integer.toHexString(super.getMessageType()) + " " +
				"NVR: " + nvr +
				"\n";
		
		// One line per entry: index and length in hex, then the data bytes through
		// Converter.bytesToStringHex.
		for (byte i = 0; i < nvr; i++) {
			out +=	" VRI" + i + ": 0x" + Integer.toHexString(CanVarList.get(i).getIndex()) + 
					" data size: " + Integer.toHexString(CanVarList.get(i).getDataLength()) + 
					" data: " + Converter.bytesToStringHex(CanVarList.get(i).getData()) + 
					"\n";
		}
		
		return out;
	}

	
}
