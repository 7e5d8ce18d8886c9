/*
 * Builds and parses a variable read request, message type 0x1E: a count byte followed by that many
 * 16-bit big-endian indices. Indices are gathered with addVri or setVri, and the count nvr is
 * recomputed from the list size on getNvr and on encode rather than kept in step by hand. decode
 * appends what it reads to the current list.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class VarReadRequestMessage extends ApplicationMessage {

	public static final byte MTP_VRD = (byte) 0x1E;
	
	//number of var read
	private byte nvr;
	private List<Short> vri = new ArrayList<Short>();
	
	public void addVri(short vri) {
		this.vri.add(vri);
	}
	public byte getNvr() {
		// The cast keeps the low 8 bits of the size, so at most 255 indices are countable; 300
		// entries would report 44.
		nvr = (byte) vri.size();
		return nvr;
	}
	
	public VarReadRequestMessage() {
		super(MTP_VRD);
	}

	@Override
	protected byte[] getEnclosedData() {
	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	   DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
	   try {
		   nvr = (byte) vri.size();
		   // Count first, then each index as two bytes in list order, so 3 indices give a 7-byte
		   // body.
		   dataOut.writeByte(nvr);
		   for (short data : vri) {
			   dataOut.writeShort(data);
		   }		   
	   } catch (IOException ioException) {
		   System.out.println("error on convert to byte array");
	   }
	   return byteArrayOutputStream.toByteArray();
	}

	@Override
	public void decode(byte[] data) throws OpenDecodeException {
		super.decode(data);
		try {
			ByteBuffer bb = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
			// The count is a signed byte, so the loop reads it as unsigned (0 to 255).
			nvr = (byte) bb.get();
			for (int i = 0; i < (nvr & 0xFF); i++) {
				// Read indices are appended, so decoding into an object that already holds indices
				// keeps the old ones in front.
				vri.add(bb.getShort());
			}
			
		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message");
		}
	}
	
	@Override
	public String toString() {
		String out = "SEQ: " + super.getSequence() + " " +
				"MTP: 0x" + Integer.toHexString(super.getMessageType()) + " " +
				"NVR: " + getNvr();
		
		for (byte i = 0; i < getNvr(); i++) {
			out += " VRI" + i + ": 0x" + Integer.toHexString(vri.get(i));
		}
		
		return out;
	}
	
	public List<Short> getVri() {
		return vri;
	}
	public void setVri(List<Short> vri) {
		this.vri = vri;
	}

	
}
