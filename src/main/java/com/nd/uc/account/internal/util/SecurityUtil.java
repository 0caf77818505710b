/*
 * Provides DES encryption and decryption over strings and byte arrays, a salted MD5 hex digest and
 * an HMAC-SHA256 signature. The String DES methods convert text with the platform default charset
 * and carry the ciphertext as NO_WRAP Base64. They delegate to the byte[] desEncrypt and
 * desDecrypt, which build a key from the key bytes and run the provider's default "DES" cipher.
 * The one-argument overloads use KEY_DEFAULT. desEncryptNoException, encryptHMac256 and
 * md5EncryptWithSalt catch and log failures instead of throwing.
 */
package com.nd.uc.account.internal.util;

import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.commons.util.logger.Logger;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    /**
     * Used by the one-argument overloads; DESKeySpec needs at least 8 key bytes and uses only the
     * first 8.
     */
    private static final String KEY_DEFAULT = "u1c2s3d4";
    /** 加密算法名称 **/
    private static final String KEY_DES = "DES";
    /** Tag */
    private static final String TAG = SecurityUtil.class.getSimpleName();

    /**
     * <pre>
     * DES解密
     * </pre>
     * @throws InvalidKeyException 无效的密钥
     * @throws NoSuchAlgorithmException 没有对应的算法
     * @throws InvalidKeySpecException 无效的密钥规范异常
     * @throws NoSuchPaddingException 没有对应的填充方式
     * @throws BadPaddingException 填充方式非法
     * @throws IllegalBlockSizeException 无效块大小
     */
    public static String desDecrypt(String key, String message)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException {
        // An empty key, an empty message or a single-character message is returned unchanged
        // without any decoding. A single character cannot be Base64 for even one 8-byte DES block.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(message) || message.length() <= 1) {
            return message;
        }

        // 先把字符串转字节数组
        byte[] src = Base64.decode(message, Base64.NO_WRAP);
        // key.getBytes uses the default charset, so the encrypting side must turn the same key
        // string into the same bytes.
        byte[] desBytes = desDecrypt(key.getBytes(), src);
        // The plaintext bytes are decoded with the default charset, which mirrors message.getBytes
        // in desEncrypt.
        return new String(desBytes);
    }

    /**
     * <pre>
     * DES加密
     * </pre>
     * @throws InvalidKeyException 无效的密钥
     * @throws NoSuchAlgorithmException 没有对应的算法
     * @throws InvalidKeySpecException 无效的密钥规范异常
     * @throws NoSuchPaddingException 没有对应的填充方式
     * @throws BadPaddingException 填充方式非法
     * @throws IllegalBlockSizeException 无效块大小
     */
    public static String desEncrypt(String key, String message) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException
    {
        // Unlike desDecrypt, there is no empty check here. A null key or message throws
        // NullPointerException, and a key shorter than 8 bytes throws InvalidKeyException from
        // DESKeySpec.
        byte[] desBytes = desEncrypt(key.getBytes(), message.getBytes());
        // NO_WRAP keeps the output on one line, matching the NO_WRAP decode in desDecrypt.
        return Base64.encodeToString(desBytes, Base64.NO_WRAP);
    }

    public static String desEncryptNoException(String key, String message) {
        // An empty key returns the message as given, without encryption.
        if (TextUtils.isEmpty(key)) {
            return message;
        }
        String encrypted = message;
        try {
            encrypted = SecurityUtil.desEncrypt(key, message);
        } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException
                | NoSuchPaddingException | InvalidKeySpecException e) {
            Logger.w(TAG, "desEncryptNoException:" + e.getMessage());
            // Any crypto failure makes the result null rather than the plaintext, so callers must
            // handle both null and unencrypted returns.
            encrypted = null;
        }
        return encrypted;
    }

    public static String encryptByDesAndMd5(String key, String message) {
        // md5EncryptWithSalt returns 32 lowercase hex characters, or an empty string if MD5 is
        // unavailable.
        String salt = md5EncryptWithSalt(key);
        return desEncryptNoException(message, salt);
    }

    public static String encryptHMac256(String text, String key) {
        String enctKey = "";
        try {
            // The key bytes use the default charset. Any exception, including a null text or key,
            // is logged and leaves the result empty.
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            // 加密
            byte[] hmacData = mac.doFinal(text.getBytes());
            // Base64.DEFAULT adds a trailing line break. The 32-byte HMAC becomes 44 characters
            // plus a newline, and trim strips the newline.
            enctKey = Base64.encodeToString(hmacData, Base64.DEFAULT).trim();
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        return enctKey;
    }

    public static String md5EncryptWithSalt(String input) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String salt = "fdjf,jkgfkl";
        byte[] saltBytes = salt.getBytes();
        byte[] inputBytes = input.getBytes();
        // The buffer holds the input bytes, then four fixed bytes, then the salt bytes. A 3-byte
        // input gives 3 + 4 + 11 = 18 bytes.
        byte[] saltedInput = new byte[saltBytes.length + 4 + inputBytes.length];
        int i = 0, j = 0, f = 0;
        for (i = 0; i < inputBytes.length; i++) {
            saltedInput[f] = inputBytes[i];
            f++;
        }
        saltedInput[f++] = -93;
        saltedInput[f++] = -84;
        saltedInput[f++] = -95;
        saltedInput[f++] = -93;
        for (j = 0; j < saltBytes.length; j++) {
            saltedInput[f] = saltBytes[j];
            f++;
        }
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(saltedInput);
            byte[] md = mdTemp.digest();
            int k = 0;
            char str[] = new char[md.length * 2];
            for (byte byte0 : md) {
                // Each digest byte becomes two lowercase hex characters, high nibble first, and
                // the & 0xf drops the sign extension of the promoted byte. Byte -1 becomes "ff",
                // and the 16-byte digest gives 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
        // This is reached only if the MD5 lookup or hashing throws, and it returns an empty
        // string.
        return "".toLowerCase();
    }

    /**
     * <pre>
     * DES加密
     * </pre>
     * @throws InvalidKeyException 无效的密钥
     * @throws NoSuchAlgorithmException 没有对应的算法
     * @throws InvalidKeySpecException 无效的密钥规范异常
     * @throws NoSuchPaddingException 没有对应的填充方式
     * @throws BadPaddingException 填充方式非法
     * @throws IllegalBlockSizeException 无效块大小
     */
    public static byte[] desEncrypt(byte[] key, byte[] message)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_DES);
        // DESKeySpec throws InvalidKeyException for keys under 8 bytes; bytes past the eighth are
        // ignored.
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(KEY_DES);

        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        // 现在，获取数据并加密
        byte data[] = message;

        // 正式执行加密操作
        byte encryptedData[] = cipher.doFinal(data);
        return encryptedData;
    }

    /**
     * <pre>
     * DES解密
     * </pre>
     * @throws InvalidKeyException 无效的密钥
     * @throws NoSuchAlgorithmException 没有对应的算法
     * @throws InvalidKeySpecException 无效的密钥规范异常
     * @throws NoSuchPaddingException 没有对应的填充方式
     * @throws BadPaddingException 填充方式非法
     * @throws IllegalBlockSizeException 无效块大小
     */
    public static byte[] desDecrypt(byte[] key, byte[] message)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {

        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_DES);
        // This key derivation matches desEncrypt step for step, so the same key bytes reverse what
        // desEncrypt produced. A mismatched key typically fails in doFinal rather than returning
        // wrong text.
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(KEY_DES);

        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        // 正式执行解密操作
        byte decryptedData[] = cipher.doFinal(message);

        return decryptedData;
    }

    /**
     * <pre>
     * DES加密
     * </pre>
     * @throws InvalidKeyException 无效的密钥
     * @throws NoSuchAlgorithmException 没有对应的算法
     * @throws InvalidKeySpecException 无效的密钥规范异常
     * @throws NoSuchPaddingException 没有对应的填充方式
     * @throws BadPaddingException 填充方式非法
     * @throws IllegalBlockSizeException 无效块大小
     */
    public static String desEncrypt(String message)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        // Pairs with desDecrypt(String), which uses the same KEY_DEFAULT.
        return desEncrypt(KEY_DEFAULT, message);
    }

    /**
     * <pre>
     * DES解密
     * </pre>
     * @throws InvalidKeyException 无效的密钥
     * @throws NoSuchAlgorithmException 没有对应的算法
     * @throws InvalidKeySpecException 无效的密钥规范异常
     * @throws NoSuchPaddingException 没有对应的填充方式
     * @throws BadPaddingException 填充方式非法
     * @throws IllegalBlockSizeException 无效块大小
     */
    public static String desDecrypt(String message)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        return desDecrypt(KEY_DEFAULT, message);
    }

}
