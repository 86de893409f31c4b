/*
 * Encrypts and decrypts strings with AES using a key set after login, which is stored as Base64
 * text and decoded on each call. setAesKeyByLogin must run before encrypt or decrypt.
 */
package com.dratavo.socketmodule.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static String AES_KEY_BY_LOGIN = "";

    public static void setAesKeyByLogin(String aesKeyByLogin) {
        AES_KEY_BY_LOGIN = aesKeyByLogin;
    }
    private static final String KEY_ALGORITHM = "AES/ECB/PKCS7Padding";

    // 加密
    public static String encrypt(String sSrc) throws Exception {
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        SecretKey secretKey = getSecretKey();
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Plain text is encoded as UTF-8 before encryption, and the cipher bytes are returned as
        // Base64 text; decrypt reverses both steps.
        byte[] encrypted = cipher.doFinal(sSrc.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeBase64String(encrypted);
    }

    // 解密
    public static String decrypt(String sSrc) throws Exception {
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        SecretKey secretKey = getSecretKey();
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] encrypted = cipher.doFinal(Base64.decodeBase64(sSrc));
        return new String(encrypted, StandardCharsets.UTF_8);
    }


    private static SecretKey getSecretKey() throws Exception {
        byte[] encodedKey=Base64.decodeBase64(AES_KEY_BY_LOGIN);
        // The decoded key must be 16, 24 or 32 bytes long, or cipher.init fails.
        SecretKey secretKey=new SecretKeySpec(encodedKey, KEY_ALGORITHM);
        return secretKey;
    }
}
