/*
 * Runs XXTEA over whole buffers. toInts checks the data and splits it into big-endian words,
 * encrypt or decrypt mixes every word with its neighbours and the key through mx over several
 * rounds, and toBytes packs the words back.
 */
package br.com.jalnotor.protocol.open.cipher;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * XXTEA (corrected block TEA) with a 128-bit key, used for encrypted OPEN envelopes. Data must be a
 * multiple of 4 bytes and at least 8 bytes long; words are big-endian.
 */
public class XxteaCipher implements Cipher {

	private static final int DELTA = 0x9E3779B9;

	/**
	 * mx reads k[0] to k[3], so the key must give four words, that is 16 bytes.
	 */
	private final int[] k;

	public XxteaCipher(byte[] key) {
		k = toInts(key);
	}

	@Override
	public byte[] encrypt(byte[] data) {
		int[] v = toInts(data);
		int n = v.length, z = v[n - 1], y, sum = 0, e, p;
		// There are 6 + 52/n rounds: 32 for two words, 19 for four.
		for (int q = 6 + 52 / n; q > 0; q--) {
			sum += DELTA;
			e = (sum >>> 2) & 3;
			for (p = 0; p < n; p++) {
				y = v[(p + 1) % n];
				z = v[p] += mx(sum, y, z, p, e);
			}
		}
		return toBytes(v);
	}

	@Override
	public byte[] decrypt(byte[] data) {
		int[] v = toInts(data);
		// Starts from the final encryption sum; int overflow wraps the same way in both
		// directions, so subtracting DELTA reaches 0 after the same number of rounds.
		int n = v.length, z, y = v[0], sum = (6 + 52 / n) * DELTA, e, p;
		while (sum != 0) {
			e = (sum >>> 2) & 3;
			for (p = n - 1; p >= 0; p--) {
				z = v[(p + n - 1) % n];
				y = v[p] -= mx(sum, y, z, p, e);
			}
			sum -= DELTA;
		}
		return toBytes(v);
	}

	private int mx(int sum, int y, int z, int p, int e) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] toInts(byte[] b) {
		if (b.length < 8 || b.length % 4 != 0) {
			throw new IllegalArgumentException("XXTEA needs a multiple of 4 bytes, at least 8");
		}
		int[] v = new int[b.length / 4];
		ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN).asIntBuffer().get(v);
		return v;
	}

	private static byte[] toBytes(int[] v) {
		ByteBuffer bb = ByteBuffer.allocate(v.length * 4).order(ByteOrder.BIG_ENDIAN);
		bb.asIntBuffer().put(v);
		return bb.array();
	}
}
