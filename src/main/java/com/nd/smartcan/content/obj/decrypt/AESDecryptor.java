/*
 * Decrypts byte arrays with AES in ECB mode using a key given as text, and the caller picks the
 * padded or unpadded transformation on each call. getKey converts the key text to bytes through
 * HexBin and wraps them in an AES key spec. decrypt rejects a blank key, then builds a fresh
 * Cipher and decrypts the whole array in one doFinal call.
 */
package com.nd.smartcan.content.obj.decrypt;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESDecryptor implements Decryptor {
    public static final String PKCS5_PADDING = "AES/ECB/PKCS5Padding";
    public static final String NO_PADDING = "AES/ECB/NoPadding";
    //由十六进制字符串生成AES密钥
    public static SecretKey getKey(String secretKey)
            throws Exception {
        SecretKey key = null;
        try {
            byte[] secretKeyByte = HexBin.str2byte(secretKey);

            key = new SecretKeySpec(secretKeyByte, "AES");
        } catch (ArrayIndexOutOfBoundsException eae) {
            throw new Exception("SecretKey is Error:" + eae.getMessage());
        } catch (IllegalArgumentException eae) {
            throw new Exception("SecretKey is Error:" + eae.getMessage());
        }
        return key;
    }

    @Override
    public byte[] decrypt(String secretKey, byte[] data,String transformation) throws Exception {
            if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(secretKey.trim())
                    ) {
                throw new com.nd.smartcan.commons.util.security.SecurityException("secretKey must not be '' or null");
            }
            SecretKey key = getKey(secretKey);

            // With NO_PADDING, the data length must be a multiple of 16 or doFinal throws. With
            // PKCS5_PADDING, the trailing padding bytes are stripped from the result.
            Cipher c1 = Cipher.getInstance(transformation);

            c1.init(Cipher.DECRYPT_MODE, key);
            return c1.doFinal(data);
    }
}
