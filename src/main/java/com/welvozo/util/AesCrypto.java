/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes the ciphertext
 * around as Base64 text. decrypt reverses encrypt only when both get the same key string, because
 * both methods build the same IV from one literal.
 */
package com.welvozo.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static String encrypt(String key, String value) {
        // Stays a single space if any step below throws, for example when the key's bytes are not
        // 16, 24 or 32 long.
        String ret = " ";

        try {
            IvParameterSpec initializationVector = new IvParameterSpec("1234567890abcdef".getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, initializationVector);
            byte[] encrypted = cipher.doFinal(value.getBytes());
            ret = toBase64(encrypted);
        } catch (Exception ex) {

        }
        return ret;
    }

    private static String toBase64(byte[] buf) {
        return Base64.encodeToString(buf, Base64.DEFAULT);
    }

    private static byte[] fromBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String decrypt(String key, String text) {
        // Returns the same single space on any failure, including Base64 text that does not decode
        // or ciphertext whose padding does not check out.
        String ret = " ";

        try {
            byte[] encrypted = fromBase64(text);
            IvParameterSpec initializationVector = new IvParameterSpec("1234567890abcdef".getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, initializationVector);
            byte[] decrypted = cipher.doFinal(encrypted);
            ret = new String(decrypted);
        } catch (Exception ex) {

        }
        return ret;
    }
}
