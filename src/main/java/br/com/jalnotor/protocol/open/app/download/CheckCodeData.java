/*
 * Models the type 0x11 application message: an encrypted start address, code size and 16-bit
 * validation value, followed by a 16-byte cipher key. Outgoing bytes come straight from
 * setEcloseData. decode lets the superclass extract the payload, then unpacks the fields from it.
 */
package br.com.jalnotor.protocol.open.app.download;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.cipher.Cipher;
import br.com.jalnotor.protocol.open.cipher.XorCipher;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CheckCodeData extends ApplicationMessage{

	public static final byte MTP_CCD = 0x11;
	
	private int initAddress;
	
	private int codeSize;
	
	private short codeValidation;
	
	private byte cipherKey[] = new byte[16];
	
	private byte[] encloseData;

	public CheckCodeData ()
	{
		super(MTP_CCD);
	}
	
	public int getInitAddress() {
		return initAddress;
	}

	public void setInitAddress(int initAddress) {
		this.initAddress = initAddress;
	}

	public int getCodeSize() {
		return codeSize;
	}

	public void setCodeSize(int codeSize) {
		this.codeSize = codeSize;
	}

	public short getCodeValidation() {
		return codeValidation;
	}

	public void setCodeValidation(int valididation) {
		this.codeValidation =(short)valididation ;
	}

	public byte[] getCipherKey() {
		return cipherKey;
	}

	public void setCipherKey(byte[] cipherKey) {
		this.cipherKey = cipherKey;
	}
	
	public void setEcloseData(byte[] enclosedata)
	{
		this.encloseData = enclosedata;
	}
	
	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// setEcloseData must run first, because a null array throws NullPointerException here
			// and the catch does not handle it.
			baos.write(encloseData);
			// short payloads get a placeholder cipher key appended
			if (encloseData.length == 11){
				baos.write(generateFakeCKY());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
		
	}
	
	public void decode(byte data[]) throws OpenDecodeException{
		super.decode(data);
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
			
			// The absolute get leaves the position at 0, so the field reads below still start at
			// byte 0.
			byte tempCipher = buffer.get(10);
			
			Cipher cipher = new XorCipher(tempCipher);
			
			byte temp[] = new byte[4];
			
			buffer.get(temp);
			
			temp = cipher.decrypt(temp);
			
			initAddress = Converter.bytesToInt(temp);
			
			temp = new byte[4];
			
			buffer.get(temp);
			
			temp = cipher.decrypt(temp);
			
			codeSize = Converter.bytesToInt(temp);	
			
			temp = new byte[2];
			
			buffer.get(temp);
			
			temp = cipher.decrypt(temp);
			
			codeValidation = Converter.bytesToShort(temp);
						
			// Position is now 10, so the key byte read above is also the first byte of cipherKey,
			// copied unencrypted along with bytes 11 to 25.
			buffer.get(cipherKey);
			
		}catch (Exception ex){
			throw new OpenDecodeException("failed to decode application message");
		}
	}
	
private byte[] generateFakeCKY(){
		
		byte key[] = new byte[15];
		
		// Yields 0x55, 0x54, 0x57 and so on.
		for (byte i = 0; i < 15; i++){
			key[i] = (byte)(i ^ 0x55);
		}
		return key;
		
	}
}
