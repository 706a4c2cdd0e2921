/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV,
 * with Base64 as the text form. decrypt reverses encrypt, so a string passed through both comes
 * back unchanged.
 */
package com.alroto.jcb.jcbpart.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class AesCipher {

    private static final byte[] key = "Sp4reP4rtsK3y016".getBytes();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static byte[] iv = "Sp4reP4rts1v0016".getBytes();

    @SneakyThrows
    public static String encrypt(String value) {
        String encripted = null;

        // Null or empty input gives null, not ciphertext.
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            Key secretKey = buildKey(key);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            byte[] encryption = cipher.doFinal(value.getBytes());
            // Base64.DEFAULT wraps the output with a line break every 76 characters, so the result
            // may contain newlines.
            encripted = Base64.encodeToString(encryption, Base64.DEFAULT);
        }

        return encripted;
    }


    @SneakyThrows
    public static String decrypt(final String value) {

        String decrypted = null;

        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            Key secretKey = buildKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            byte[] decryption = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            // The bytes become a String through the platform default charset, the same one
            // encrypt's getBytes uses.
            decrypted = new String(decryption);
            AppUtils.logMessage("decrypt:" +decrypted);
        }
        return decrypted;
    }


    private static Key buildKey(byte[] _key) {
        return new SecretKeySpec(key, "AES");
    }
}
