/*
 * Carries one segment of a file transfer, message type 0x2B: a one-byte file descriptor, a 16-bit
 * segment length, a 32-bit offset and the segment bytes. The constructor takes the length from the
 * given array, getEnclosedData writes the four fields big-endian in that order, and decode reads
 * them back, sizing the data array from the decoded length. FD_AGPS is the one descriptor value
 * defined here; callers set it with setFD.
 */
package br.com.jalnotor.protocol.open.app;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TransferFileSegment extends ApplicationMessage {
	public static final byte MTP_TFS = (byte) 0x2B;
	
	// File Descriptor (FD)
	public static final byte FD_AGPS = 0x04;
	
	private byte fileDescriptor;
	/**
	 * Only the low 16 bits are sent, so sizes must be 0 to 65535; 70000 would go out as 4464.
	 */
	private int segmentSize;
	private int offset;
	private byte[] dataSegment;

	/**
	 * Stores the file data, its size and the offset. The descriptor stays at default until setFD is called.
	 */
	public TransferFileSegment(byte[] file, int offset) {
		super(MTP_TFS);
		this.dataSegment = file;
		this.segmentSize = file == null ? 0 : file.length;
		this.offset = offset;
	}
	
	@Override
	protected byte[] getEnclosedData() {
	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	   DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
	   try {
		  dataOut.write(fileDescriptor);
		  // segmentSize is not recomputed here, so after setDFS or setSZF the caller must keep it
		  // equal to the data length.
		  dataOut.writeShort(segmentSize);
		  dataOut.writeInt(offset);
		  dataOut.write(dataSegment);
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
			fileDescriptor = bb.get();
			// getShort is signed, so the value is masked to read the size as unsigned 16 bits.
			segmentSize = bb.getShort() & 0xFFFF;
			offset = bb.getInt();
			// The array is sized from the decoded length; if fewer bytes remain in the body, get
			// underflows and the catch reports a decode failure.
			dataSegment = new byte[segmentSize];
			bb.get(dataSegment, 0, segmentSize);
		} catch (Exception e) {
			throw new OpenDecodeException("failed to decode application message");
		}
	}
	
	
	
	@Override
	public String toString() {
		// Offset and segment bytes are left out of the text.
		return	"SEQ: " + super.getSequence() + " " +
				"MTP: 0x" + Integer.toHexString(super.getMessageType()) + " " +
				"FD: " + fileDescriptor + " " + 
				"SFS: " + segmentSize;
	}



	public byte getFD() {
		return fileDescriptor;
	}

	public void setFD(byte fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}

	public int getSFS() {
		return segmentSize;
	}

	public void setSZF(short segmentSize) {
		this.segmentSize = segmentSize;
	}

	public float getOFS() {
		return offset;
	}

	public void setOFS(int offset) {
		this.offset = offset;
	}

	public byte[] getDFS() {
		return dataSegment;
	}

	public void setDFS(byte[] dataSegment) {
		this.dataSegment = dataSegment;
	}
	


}
