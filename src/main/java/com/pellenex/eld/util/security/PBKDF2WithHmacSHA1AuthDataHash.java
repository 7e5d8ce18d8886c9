/*
 * Hashes a password with PBKDF2-HMAC-SHA1 under a fresh random salt, and checks a password against
 * such a hash. Build and verify share the pbkdf2 and hex helpers and the colon-separated format.
 * Verify reads the iteration count and hash length back from the stored text, so hashes built with
 * other constants can still be checked.
 */
package com.pellenex.eld.util.security;

import com.pellenex.eld.util.StringUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2WithHmacSHA1 hash of the password kept on the device for offline login, stored as
 * "iterations:saltHex:hashHex".
 */
public class PBKDF2WithHmacSHA1AuthDataHash {

    private static final int ITERATIONS = 1000;
    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;

    public static String buildEZAuthDataHashPassword(String password) throws Exception {
        byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        byte[] hash = pbkdf2(password, salt, ITERATIONS, HASH_BITS);
        return ITERATIONS + ":" + StringUtils.toHexString(salt) + ":" + StringUtils.toHexString(hash);
    }

    /** Throws when storedHash is not in the format built above. */
    public static boolean verifyEZAuthDataHashPassword(String password, String storedHash) throws Exception {
        String[] parts = storedHash.split(":");
        // split drops trailing empty strings, so "1000:AB:" yields two parts and is rejected here.
        if (parts.length != 3) throw new IllegalArgumentException("Invalid password hash");
        byte[] salt = fromHex(parts[1]);
        byte[] hash = fromHex(parts[2]);
        // hash.length * 8 reproduces the stored length: 64 hex digits give 32 bytes, so 256 bits.
        byte[] test = pbkdf2(password, salt, Integer.parseInt(parts[0]), hash.length * 8);
        return MessageDigest.isEqual(hash, test);
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bits) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bits);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    private static byte[] fromHex(String hex) {
        // Reads two hex digits per byte, so an odd trailing digit is dropped, and a pair that is
        // not a hex number throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
