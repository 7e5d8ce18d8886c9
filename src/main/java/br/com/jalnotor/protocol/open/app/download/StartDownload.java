/*
 * Models the type 0xE application message, which carries IP bytes followed by a big-endian 16-bit
 * port. getEnclosedData writes the fields set through the constructor or setters, and decode reads
 * them back from a received payload.
 */
package br.com.jalnotor.protocol.open.app.download;

import br.com.jalnotor.protocol.open.ApplicationMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StartDownload extends ApplicationMessage{

	public static final byte MTP_SAD = 0xE;
	
	 
	private byte[] ip;
	
	private short port;

	public StartDownload(byte[] ip, int port) {
		super (MTP_SAD);
		this.ip = ip;
		// Ports above 32767 are stored as negative values: 50000 becomes -15536 but is still sent
		// as bytes 0xC3 0x50.
		this.port = (short)port;
	}

	public byte[] getIp() {
		return ip;
	}

	public void setIp(byte[] ip) {
		this.ip = ip;
	}

	public short getPort() {
		return port;
	}

	public void setPort(short port) {
		this.port = port;
	}
	
	
	@Override
	protected byte[] getEnclosedData() {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// Every byte of ip is written, while decode reads exactly four back.
			dos.write(ip);
			dos.writeShort(port);
			
		} catch (IOException e) {
			System.out.println("error on convert to byte array");
		}
		
		return baos.toByteArray();
	
	}
	
	public void decode(byte data[]) throws OpenDecodeException{
		super.decode(data);

		try {

			ByteBuffer buffer = ByteBuffer.wrap(super.getEnclosedData()).order(ByteOrder.BIG_ENDIAN);
			
			ip = new byte[4];
			buffer.get(ip);
						
			port = buffer.getShort();
			
		}catch (Exception ex){
			throw new OpenDecodeException("failed to decode application message");
		}
	}

	@Override
	public String toString() {
	
		// port is printed as a signed value, so 50000 shows as -15536.
		return "SEQ: "+getSequence()+" MTP: 0x"+Integer.toHexString(getMessageType())+
				" IP: "+Converter.bytesToStringHex(ip)+
				" PORT: "+port;
	}
}
