/*
 * Holds a byte payload; the constructor copies only the first size bytes of the given buffer, and
 * get returns that internal array itself.
 */
package br.com.jalnotor.pnd.commlib;

import java.util.Arrays;

public class CommData {

	private byte[] mDataBuffer;

	/**
	 * Construtor.
	 * @param buffer - Buffer de bytes.
	 * @param size - Tamaanho do Buffer.
	 */
	public CommData(byte[] buffer, int size) {
		mDataBuffer = Arrays.copyOfRange(buffer, 0, size);
	}

	/**
	 * Get do buffer de bytes.
	 * @return - Retorna o array de bytes recebido.
	 */
	public byte[] get() {
		return mDataBuffer;
	}

	/**
	 * Get do tamaanho dos dados recebidos/enviados.
	 * @return
	 */
	public int getDataLength() {
		return mDataBuffer.length;
	}
}
