/*
 * Checks the local password hash: the stored form does not hold the password, verifies only the
 * same case-sensitive password, differs on each build, and each form verifies.
 */
package com.pellenex.eld.util.security;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PBKDF2WithHmacSHA1AuthDataHashTest {

    @Test
    public void localPasswordHashVerifiesOnlyTheSamePassword() throws Exception {
        String stored = PBKDF2WithHmacSHA1AuthDataHash.buildEZAuthDataHashPassword("Secret123");
        assertFalse(stored.contains("Secret123"));
        assertTrue(PBKDF2WithHmacSHA1AuthDataHash.verifyEZAuthDataHashPassword("Secret123", stored));
        assertFalse(PBKDF2WithHmacSHA1AuthDataHash.verifyEZAuthDataHashPassword("secret123", stored));
        // Salted: the same password hashes differently each time, and both verify.
        String again = PBKDF2WithHmacSHA1AuthDataHash.buildEZAuthDataHashPassword("Secret123");
        assertNotEquals(stored, again);
        assertTrue(PBKDF2WithHmacSHA1AuthDataHash.verifyEZAuthDataHashPassword("Secret123", again));
    }

    /**
     * Any exception type satisfies the test: an empty stored hash only has to make verification
     * throw rather than return an answer.
     */
    @Test(expected = Exception.class)
    public void malformedStoredHashThrows() throws Exception {
        // User.loginOffline turns this into a failed login.
        PBKDF2WithHmacSHA1AuthDataHash.verifyEZAuthDataHashPassword("Secret123", "");
    }
}
