/*
 * Models the type 0x10 application message for one code segment: size, start address, code bytes
 * and a 16-bit validation code. For sending, the payload is the array given to setEnclosedData,
 * and setCodeSegment only fills the fields. decode unpacks a received payload into those fields.
 */
package br.com.jalnotor.protocol.open.app.download;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.cipher.Cipher;
import br.com.jalnotor.protocol.open.cipher.XorCipher;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.CRC16;
import br.com.jalnotor.protocol.open.util.Converter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StoreSegment extends ApplicationMessage {

	public static final byte MTP_SSG = 0x10;
	
	private byte segmentSize;
	
	private int initialAddressSeg;

	private byte[] codeSegment;

	private short validationCode;
	
	private byte [] EnclosedData;
	
	
	public StoreSegment()
	{
		super (MTP_SSG);

	}
	
	public byte getSegmentSize() {
		return segmentSize;
	}
	
	public void setInitialAddress(int address)
	{
		initialAddressSeg = address;
	}
	
	public int getInitialAddress()
	{
		return initialAddressSeg;
	}
	
	public void setCodeSegment(byte[] codeSegment){
		this.codeSegment = codeSegment;
		// The size is stored minus one, so 256 code bytes give 255. As a byte that is -1, and
		// decode reads it back as 256 through the 0xFF mask.
		this.segmentSize = (byte) (codeSegment.length - 1);
		// The validation code is CRC16.calculate over the plain code bytes.
		this.validationCode = CRC16.calculate(codeSegment);
	}

	public byte[] getCodeSegment() {
		return codeSegment;
	}

	public short getValidationCode() {
		return validationCode;
	}
	
	public void setEnclosedData(byte enclosedData[])
	{
		this.EnclosedData = enclosedData;
	}
	
	@Override
	protected byte[] getEnclosedData(){
			return EnclosedData;
			
	}
	
	public void decode(byte data[]) throws OpenDecodeException{
		super.decode(data);
		
		try {
					
				ByteBuffer buffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
				
				// Byte 5 is the first code byte and also serves as the XOR key; the absolute read
				// leaves the position at 0 for the size byte.
				byte tempCipher = buffer.get(5);
				
				Cipher cipher = new XorCipher(tempCipher);
				
				segmentSize = buffer.get();
				
				byte temp[] = new byte[4];
				
				buffer.get(temp);
				
				temp = cipher.decrypt(temp);
				
				initialAddressSeg = Converter.bytesToInt(temp);
				
				// (size & 0xFF) + 1 allows 1 to 256 code bytes.
				codeSegment =  new byte[(segmentSize & 0xFF)+1];
				
				// the first code byte is not encrypted
				codeSegment[0] = buffer.get();
				
				temp = new byte[codeSegment.length-1];
				
				buffer.get(temp);
							
				System.arraycopy(cipher.decrypt(temp), 0, codeSegment, 1, codeSegment.length-1);
				
				temp = new byte[2];
				
				buffer.get(temp);
				
				temp = cipher.decrypt(temp);
				
				validationCode = Converter.bytesToShort(temp);
				
		}catch (Exception ex){
			throw new OpenDecodeException("failed to decode application message");
		}
	}
	

}
