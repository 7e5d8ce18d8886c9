package br.com.jalnotor.protocol.open.cipher;

/**
 * Field cipher of the OPEN protocol.
 */
public interface Cipher {

	byte[] encrypt(byte[] data);

	byte[] decrypt(byte[] data);
}
