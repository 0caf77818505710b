/*
 * Wraps the platform's bare "DES" Cipher for string keys, using the key's default-charset bytes
 * directly as key material. Byte input to encrypt is first turned into a hex string by
 * SecurityUtil.toHexString, and the bytes of that string are what get encrypted. decrypt(String,
 * String) first turns hex text into bytes with SecurityUtil.convertHexString. An empty key throws
 * IllegalArgumentException and empty data returns null. JCE failures are logged and rethrown as
 * SecurityException named after the caught type.
 */
package com.nd.smartcan.commons.util.security;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DES {

    private static final String TAG = "DES";

    /**
     * Returns null for a null or empty key. Both public paths reject empty keys first, so they
     * never pass null on to Cipher.init.
     */
    private static SecretKey createDESKey(String rawKey) {
        SecretKey key;
        if(rawKey == null || rawKey.equals("")) {
            key =  null;
        } else {
            // The key string's default-charset bytes are used unchanged as the key material.
            key = new SecretKeySpec(rawKey.getBytes(), "DES");
        }
        return key;
    }

    /**
     * 加密
     *
     * @param key  密钥
     * @param data 要加密的数据
     * @return
     */
    public static byte[] encrypt(String key, byte[] data) throws SecurityException{
        // The cipher input is the bytes of SecurityUtil's hex string for data, not data itself.
        // Decrypting the result with decrypt(key, byte[]) therefore returns that hex text's bytes,
        // not the original array.
        return encrypt(key, SecurityUtil.toHexString(data));
    }

    /**
     * 加密
     *
     * @param key  密钥
     * @param data 要加密的数据
     * @return
     */
    public static byte[] encrypt(String key, String data) throws SecurityException{
    	if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key is empty");
        }
        // Null or empty data gives null rather than ciphertext.
        if(TextUtils.isEmpty(data)) {
            return null;
        }
        SecretKey secretKey = createDESKey(key);

        try {
            // The bare "DES" transformation leaves mode and padding to the provider default, and
            // decrypt uses the same transformation so the two stay compatible.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The plaintext is encoded with the platform default charset.
            byte[] byteContent = data.getBytes();
            return cipher.doFinal(byteContent);
        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "" +  e.getMessage());
            throw new SecurityException("NoSuchAlgorithmException") ;
		} catch (NoSuchPaddingException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("InvalidKeyException");
        } catch (IllegalBlockSizeException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("BadPaddingException");
        }
    }

    /**
     * 解密
     *
     * @param key  密钥
     * @param data 要解密的数据
     * @return
     */
    public static byte[] decrypt(String key, String data) throws SecurityException {
        // Hex text is decoded first, and then the byte-array overload applies its key and
        // empty-data checks.
        return decrypt(key, SecurityUtil.convertHexString(data));
    }

    /**
     * 解密
     *
     * @param key  密钥
     * @param data 要解密的数据
     * @return
     */
    public static byte[] decrypt(String key, byte[] data) throws SecurityException {
        if (TextUtils.isEmpty(key) ) {
            // An empty key throws IllegalArgumentException, while empty data below only returns
            // null.
            throw new IllegalArgumentException("Parameters cannot be empty");
        }
        if (data == null || data.length == 0) {
            return null;
        }
        
        SecretKey secretKey = createDESKey(key);

        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] byteContent = data;
            // A wrong key or corrupted data usually shows up here as BadPaddingException.
            return cipher.doFinal(byteContent);
        }  catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("InvalidKeyException");
        } catch (IllegalBlockSizeException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("BadPaddingException");
        }
    }
}
