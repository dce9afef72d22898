// Replacement for the jB4XEncryption library's B4XEncryption (own code and own format, written from the host's callers).
package anywheresoftware.b4x.object;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption. Format: salt (16) + IV (12) + AES-128-GCM ciphertext with tag; the key is
 * PBKDF2-HMAC-SHA256 (10000 iterations) of the password. Decrypt with a wrong password or altered data throws.
 */
public class B4XEncryption {
    private static final int SALT = 16, IV = 12, ITERATIONS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public byte[] Encrypt(byte[] data, String password) throws GeneralSecurityException {
        byte[] salt = new byte[SALT], iv = new byte[IV];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
        byte[] enc = c.doFinal(data);
        byte[] out = new byte[SALT + IV + enc.length];
        System.arraycopy(salt, 0, out, 0, SALT);
        System.arraycopy(iv, 0, out, SALT, IV);
        System.arraycopy(enc, 0, out, SALT + IV, enc.length);
        return out;
    }

    public byte[] Decrypt(byte[] data, String password) throws GeneralSecurityException {
        if (data == null || data.length < SALT + IV + 16)
            throw new GeneralSecurityException("Invalid encrypted data");
        byte[] salt = Arrays.copyOfRange(data, 0, SALT);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, data, SALT, IV));
        return c.doFinal(data, SALT + IV, data.length - SALT - IV);
    }

    private static SecretKeySpec key(String password, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] k = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 128)).getEncoded();
        return new SecretKeySpec(k, "AES");
    }
}
