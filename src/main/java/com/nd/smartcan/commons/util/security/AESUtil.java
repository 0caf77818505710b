/*
 * Implements the password-based AES format that AES's string-key methods use. encrypt draws a
 * random one-block IV and a random 16-byte salt. It derives a 128-bit key from the password and
 * salt with PBKDF2WithHmacSHA1 over 100 iterations, then encrypts with AES/CBC/PKCS7PADDING. It
 * returns the bytes of the text ciphertext]iv]salt, with each part encoded by the package's Base64
 * class. decrypt splits on ']', re-derives the key from the stored salt and decrypts with the
 * stored IV. A blob that does not split into three parts makes decrypt return null, and any other
 * failure becomes a SecurityException.
 */
package com.nd.smartcan.commons.util.security;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.logger.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Package-private, so only classes in this package, such as AES, can call it.
 */
class AESUtil {
    private static final String TAG = "AESUtil";
    /**
     * CBC needs the IV at decryption time, which is why the IV is stored as the middle part of
     * every blob.
     */
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7PADDING";
    /**
     * The separator works only while the Base64 text never contains ']'. As a regex for split, a
     * lone ']' matches itself literally.
     */
    private static final String SEPARATE = "]";
    /**
     * Used both as the salt length and as the key length in bytes. deriveKeySecurely multiplies it
     * by 8, so 16 becomes a 128-bit key.
     */
    private static final int KEY_SIZE = 16;
    /**
     * Changing this count changes every derived key, so blobs written with the old count would no
     * longer decrypt.
     */
    private static final int ITERATION_COUNT = 100;

    /**
     * 解密
     *
     * @param key  密钥
     * @param data 待解密的数据
     * @return
     * @throws SecurityException
     */
    static byte[] decrypt(String key, @NonNull byte[] data) throws SecurityException {
        //key不应为空
        if (TextUtils.isEmpty(key)) {
            // Data emptiness is not checked here. An empty array becomes "" and splits into one
            // part, so decrypt returns null instead of throwing.
            Logger.w(TAG, "password or data should not be empty!");
            throw new SecurityException("the key is empty");
        }
        //获取待解密的数据，字节数据分为3个部分，第0部分为data、第1部分为iv、第2部分为salt
        byte[][] dataToDecrypt = retrieveDataToDecrypt(data);
        // Returning null instead of throwing is what lets AES.decrypt(String, byte[]) move on to
        // its legacy scheme.
        if (null == dataToDecrypt) {
            return null;
        }
        try {
            // The parts are read in the order encrypt writes them: ciphertext, then IV, then salt.
            // The key is re-derived from the stored salt so the same password reproduces the same
            // key.
            return decryptData(dataToDecrypt[0], dataToDecrypt[1], deriveKeySecurely(dataToDecrypt[2], key, KEY_SIZE));
        } catch (NoSuchPaddingException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("NoSuchPaddingException");
        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("NoSuchAlgorithmException");
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("InvalidAlgorithmParameterException");
        } catch (IllegalBlockSizeException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("BadPaddingException");
        } catch (InvalidKeySpecException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("InvalidKeySpecException");
        }
    }

    /**
     * 解密数据
     *
     * @param data 待解密的数据
     * @param iv   解密数据的分组向量
     * @param key  解密密钥
     * @return 解密后的数据
     */
    private static byte[] decryptData(byte[] data, byte[] iv, SecretKey key) throws NoSuchPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException {
        return encryptOrDecrypt(data, key, iv, false);
    }

    /**
     * 生成加密密钥
     *
     * @param salt       密钥的salt
     * @param rawPass    密钥原文
     * @param bitKeySize 密钥的字节长度
     * @return 加密密钥
     */
    private static SecretKey deriveKeySecurely(byte[] salt, String rawPass, int bitKeySize) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        // The third argument is a byte count, and PBEKeySpec wants bits, hence the multiplication
        // by 8. The password, salt, iteration count and length must all match between encrypt and
        // decrypt.
        PBEKeySpec pbeKeySpec = new PBEKeySpec(rawPass.toCharArray(), salt, ITERATION_COUNT, bitKeySize * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = skf.generateSecret(pbeKeySpec).getEncoded();
        // The derived bytes are rewrapped as an AES key, because the factory's key carries the
        // PBKDF2 algorithm name rather than "AES".
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * 加密
     *
     * @param key    密钥
     * @param rawData 未加密的数据
     * @return 加密后的数据
     * @throws SecurityException
     */
    static byte[] encrypt(String key, @NonNull byte[] rawData) throws SecurityException {
        // An empty key is rejected before any random data is drawn. rawData is not length-checked,
        // and an empty array still encrypts to one 16-byte padded block.
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "password or data should not be empty!");
            throw new SecurityException("the key is empty");
        }
        try {
            // A fresh random IV and salt on each call make two encryptions of the same data under
            // the same password differ.
            byte[] iv = retrieveIV();
            byte[] salt = retrieveSalt(KEY_SIZE);
            byte[] encryptData = encryptData(rawData, iv, deriveKeySecurely(salt, key, KEY_SIZE));
            // Example: 5 data bytes pad to one 16-byte block, so the blob is Base64 of 16 bytes,
            // ']', the 16-byte IV, ']', the 16-byte salt. Its default-charset bytes are returned,
            // and decrypt reads them back with new String(data).
            String encodeStr = Base64.encode(encryptData) + SEPARATE + Base64.encode(iv) + SEPARATE + Base64.encode(salt);
            return encodeStr.getBytes();
        } catch (NoSuchPaddingException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("NoSuchPaddingException");
        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("NoSuchAlgorithmException");
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("InvalidAlgorithmParameterException");
        } catch (IllegalBlockSizeException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("BadPaddingException");
        } catch (InvalidKeySpecException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            throw new SecurityException("InvalidKeySpecException");
        }
    }

    /**
     * 加密数据
     *
     * @param data 待加密的数据
     * @param iv   加密数据的分组向量
     * @param key  加密密钥
     * @return 加密后的数据
     */
    private static byte[] encryptData(byte[] data, byte[] iv, SecretKey key) throws NoSuchPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException {
        return encryptOrDecrypt(data, key, iv, true);
    }

    /**
     * 加解密
     *
     * @param data    待加解密的数据
     * @param key     加解密密钥
     * @param iv      加解密向量
     * @param encrypt true为加密，false为解密
     * @return 执行结果
     */
    private static byte[] encryptOrDecrypt(byte[] data, SecretKey key, byte[] iv, boolean encrypt) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        // A new Cipher is created on every call, so no cipher state is shared between calls or
        // threads.
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        int mode = Cipher.ENCRYPT_MODE;
        if (!encrypt) {
            mode = Cipher.DECRYPT_MODE;
        }
        // The IV must be exactly one block (16 bytes for AES). A stored IV of another length fails
        // here with InvalidAlgorithmParameterException.
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * 获取待解密的数据
     *
     * @param data 原始数据
     * @return 解密的数据，字节数据分为3个部分，第0部分为data、第1部分为iv、第2部分为salt
     */
    private static byte[][] retrieveDataToDecrypt(@NonNull byte[] data) {
        // The bytes become a String in the default charset before splitting. split drops trailing
        // empty parts, so "a]b]" yields two parts, not three.
        String[] splitData = new String(data).split(SEPARATE);
        // Any count other than three returns null. For example, a blob containing no ']' splits
        // into one part.
        if (3 != splitData.length) {
            return null;
        }
        byte[][] dataNeed = new byte[3][];
        dataNeed[0] = Base64.decode(splitData[0]);
        dataNeed[1] = Base64.decode(splitData[1]);
        dataNeed[2] = Base64.decode(splitData[2]);
        return dataNeed;
    }

    /**
     * 生成分组向量
     *
     * @return 分组向量
     */
    private static byte[] retrieveIV() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // The IV length follows the transformation's block size, which is 16 bytes for AES, rather
        // than a fixed constant.
        byte[] iv = new byte[Cipher.getInstance(CIPHER_TRANSFORMATION).getBlockSize()];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        return iv;
    }

    /**
     * 生成盐值
     * @param size 长度
     * @return 盐值
     */
    private static byte[] retrieveSalt(int size){
        // The salt is random for each encryption and is stored in the blob, because decrypt needs
        // it to re-derive the key.
        byte[] salt = new byte[size];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        return salt;
    }
}
