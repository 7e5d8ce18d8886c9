/*
 * Models the type 0xF application message, whose payload is only a 16-bit block selector, written
 * and read big-endian. ERASE_ALL_BLOCKS is 0, and ERASE_BLOCK_1 and ERASE_BLOCK_2 are 1 and 2.
 */
package br.com.jalnotor.protocol.open.app.download;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EraseDataArea extends ApplicationMessage{

	public static final byte MTP_EAD = 0xF;
	
	public static final short ERASE_ALL_BLOCKS = 0;
	
	public static final short ERASE_BLOCK_1 = 1;
	
	public static final short ERASE_BLOCK_2 = 2;
	
	private short block;

	public EraseDataArea(int block)
	{
		super(MTP_EAD);
		
		// Values outside the short range keep only their low 16 bits, so 65537 becomes 1.
		this.block = (short)block;
	}

	
	public short getBlock() {
		return block;
	}

	public void setBlock(short block) {
		this.block = block;
	}
	
	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// DataOutputStream writes the high byte first, so ERASE_BLOCK_2 becomes {0x00, 0x02}.
			dos.writeShort(block);
		} catch (IOException e) {
			System.out.println("error on convert to byte array");
		}
		
		return baos.toByteArray();
	}
	
	public void decode(byte data[]) throws OpenDecodeException{
		super.decode(data);

		try {

			ByteBuffer buffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
					
			// A payload shorter than two bytes underflows here and is reported as
			// OpenDecodeException.
			block = buffer.getShort();
			
		}catch (Exception ex){
			throw new OpenDecodeException("failed to decode application message");
		}
	}

	
	@Override
	public String toString() {
	
		return "SEQ: "+getSequence()+" MTP: 0x"+Integer.toHexString(getMessageType())+
				" BLOCK: "+block;
	}
}
