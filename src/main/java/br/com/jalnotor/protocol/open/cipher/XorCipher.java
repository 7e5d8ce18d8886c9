package br.com.jalnotor.protocol.open.cipher;

/**
 * One-byte XOR cipher of the firmware download messages; encrypting and decrypting are the same.
 */
public class XorCipher implements Cipher {

	private final byte key;

	public XorCipher(byte key) {
		this.key = key;
	}

	@Override
	public byte[] encrypt(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key);
		}
		return out;
	}

	@Override
	public byte[] decrypt(byte[] data) {
		return encrypt(data);
	}
}
