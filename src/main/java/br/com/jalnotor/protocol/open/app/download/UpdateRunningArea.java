/*
 * Models the type 0x12 application message: a 16-bit validation value, a start address and a code
 * size, all encrypted, followed by a 16-byte cipher key. It mirrors CheckCodeData, but here the
 * validation value comes first and the generated key uses a different mask. Outgoing bytes come
 * from setEcloseData, and decode fills the fields from a received payload.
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

public class UpdateRunningArea extends ApplicationMessage {

	public static final byte MTP_URA = 0x12;
	
	private short codeValidation;
	
	private int initAddress;
	
	private int codeSize;
	
	private byte cipherKey []= new byte[16];
	
	private byte EnclosedData [];
	
	public UpdateRunningArea ()
	{
		super (MTP_URA);
		
	}

	public short getCodeValidation() {
		return codeValidation;
	}

	public void setCodeValidation(int codeValidation) {
		this.codeValidation = (short) codeValidation;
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

	
	public byte[] getCipherKey() {
		return cipherKey;
	}

	public void setCipherKey(byte[] cipherKey) {
		this.cipherKey = cipherKey;
	}
	
	public void setEcloseData(byte[] enclosedata)
	{
		this.EnclosedData = enclosedata;
	}
	
	@Override
	protected byte[] getEnclosedData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// setEcloseData must run first, because a null array throws NullPointerException here
			// and the catch does not handle it.
			baos.write(EnclosedData);
			// short payloads get a placeholder cipher key appended
			if (EnclosedData.length == 11)
			baos.write(generateFakeCKY());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
		
	}
	
	public void decode(byte data[]) throws OpenDecodeException{
		super.decode(data);

		try {
					
				ByteBuffer buffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
				
				// Byte 10 is read without moving the position. It is the XOR key for the 10 field
				// bytes before it and also the first byte of cipherKey.
				byte tempCipher = buffer.get(10);
				
				Cipher cipher = new XorCipher(tempCipher);
								
				byte temp[] = new byte[2];
				
				buffer.get(temp);
				
				temp = cipher.decrypt(temp);
				
				codeValidation = Converter.bytesToShort(temp);
				
				temp = new byte[4];
				
				buffer.get(temp);
				
				temp = cipher.decrypt(temp);
				
				initAddress = Converter.bytesToInt(temp);
				
				temp = new byte[4];
				
				buffer.get(temp);
				
				temp = cipher.decrypt(temp);
				
				codeSize = Converter.bytesToInt(temp);
					
				// Copies bytes 10 to 25 unencrypted; a payload shorter than 26 bytes underflows
				// and becomes OpenDecodeException.
				buffer.get(cipherKey);
		
				
		}catch (Exception ex){
			throw new OpenDecodeException("failed to decode application message");
		}
	}
	
	private byte[] generateFakeCKY(){
		
		byte key[] = new byte[15];
		
		for (byte i = 0; i < 15; i++){
			// Yields 0x99, 0x98, 0x9B and so on.
			key[i] = (byte)(i ^ 0x99);
		}
		return key;
		
	}
}
