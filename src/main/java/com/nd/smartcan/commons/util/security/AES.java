/*
 * Provides static AES encryption and decryption for keys given either as raw bytes or as password
 * strings. The deprecated raw-byte methods pass the key straight to a Cipher with the bare "AES"
 * transformation, which leaves the mode and padding to the provider's defaults. The string-key
 * encrypt methods delegate to AESUtil, which produces a password-derived text blob. String-key
 * decryption tries AESUtil first. When AESUtil returns null, it derives a 16-byte raw key with
 * getRawKey and falls back to the raw-byte path. Stream overloads read the stream fully and then
 * reuse the byte-array overloads, and every checked JCE failure is logged and rethrown as a
 * SecurityException named after the caught type.
 */
package com.nd.smartcan.commons.util.security;

import android.os.Build;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public class AES {

	private static final String TAG = "AES";

	/**
	 * 注意,这里最好使用 getBytes("UTF-8") , new String(key, "UTF-8")
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            要加密的数据
	 * @return
	 * @throws SecurityException
	 */
	@Deprecated
	public static byte[] encrypt(byte[] key, byte[] data) throws SecurityException {
		// A null key is rejected with IllegalArgumentException, not SecurityException, so callers
		// of the raw-byte overloads see two different exception types for bad input.
		if (null == key || key.equals("")) {
			throw new IllegalArgumentException("the key is empty");
		}
		// Null or empty data yields null rather than an empty ciphertext, so callers must
		// null-check the result.
		if (null == data || data.length == 0) {
			return null;
		}
		byte[] enCodeFormat;
		// SecretKeySpec takes the bytes as they are, and the cipher accepts only valid AES key
		// lengths (16, 24 or 32 bytes). Any other length surfaces as InvalidKeyException from init
		// below.
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		try {
			// The bare "AES" transformation uses the provider's default mode and padding, so
			// ciphertext from here decrypts only with the same bare transformation, as
			// decrypt(byte[], byte[]) uses.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] byteContent = data;
			enCodeFormat = cipher.doFinal(byteContent);
		} catch (NoSuchAlgorithmException e) {
            // Each catch logs the message and throws a SecurityException whose message is just the
            // caught type's name; the original exception is not attached as a cause.
            Logger.w(TAG, "" + e.getMessage());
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
		return enCodeFormat;
	}

	/**
	 * 注意,这里最好使用 getBytes("UTF-8") , new String(key, "UTF-8")
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            要加密的数据
	 * @return
	 * @throws SecurityException
	 */
	@Deprecated
	public static byte[] encrypt(byte[] key, String data) throws SecurityException {
		// String.getBytes() encodes with the platform default charset, and a null data throws
		// NullPointerException before the empty-data check of the byte overload is reached.
		return encrypt(key, data.getBytes());
	}

	/**
	 * 使用rawKey解密(旧方式)
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            要解密的数据
	 * @return
	 * @throws SecurityException
	 */
	@Deprecated
	public static byte[] decrypt(byte[] key, byte[] data) throws SecurityException {
		if (null == key || key.equals("")) {
			throw new IllegalArgumentException("the key is empty");
		}
		if (null == data || data.length == 0) {
			return null;
		}
		try {
			// This step needs the same raw key bytes and bare "AES" transformation used for
			// encryption. A wrong key usually shows up as BadPaddingException from doFinal.
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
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

	/**
	 * 从字节流解密，需要rawKey
	 * 
	 * @param key
	 * @param data
	 *            要解密的数据流
	 * @return
	 * @throws SecurityException
	 */
	@Deprecated
	public static byte[] decrypt(byte[] key, InputStream data) throws SecurityException {
		byte[] byteData;
		try {
			// The whole stream is read into memory before decrypting, and an IOException becomes a
			// SecurityException named "IOException".
			byteData = SecurityUtil.getByteFromInputStream(data);
		} catch (IOException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("IOException");
		}
		// The bytes then go through the same key and empty-data checks as decrypt(byte[], byte[]).
		return decrypt(key, byteData);
	}

	/**
	 * 解密(支持新旧加密方式)
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @throws SecurityException
	 */
	public static byte[] decrypt(String key, byte[] data) throws SecurityException {
		// Unlike the byte-key overloads, an empty key here raises SecurityException, not
		// IllegalArgumentException.
		if (TextUtils.isEmpty(key)) {
			throw new SecurityException("the key is empty");
		}
		// 先尝试新方式解密
		byte[] result = AESUtil.decrypt(key, data);
		// AESUtil.decrypt returns null only when the data does not split into exactly three parts
		// on ']'. Data that does split but then fails to decrypt throws instead, so it never
		// reaches the legacy fallback below.
		if (result != null) {
			return result;
		}

		// 新解密方式如果失败,尝试旧方式解密
		try {
			// The legacy fallback stretches the password's default-charset bytes into a 16-byte
			// key through getRawKey. Only getRawKey's NoSuchAlgorithmException is caught here,
			// because decrypt(byte[], byte[]) converts its own failures.
			return decrypt(getRawKey(key.getBytes()), data);
		} catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("NoSuchAlgorithmException");
		}
	}

    /**
     * 解密
     *
     * @param key
     *            密钥
     * @param data
     *            要解密的数据
     * @return
     * @throws SecurityException
     */
    public static byte[] decrypt(String key, InputStream data) throws SecurityException {
        byte[] byteData;
        try {
            // Reading the stream first lets the same new-then-legacy fallback of decrypt(String,
            // byte[]) apply to streamed input.
            byteData = SecurityUtil.getByteFromInputStream(data);
        } catch (IOException e) {
            Logger.w(TAG, "" + e.getMessage());
            throw new SecurityException("IOException");
        }
        return decrypt(key, byteData);
    }

    /**
     * 加密(使用新方式)
     *
     * @param key
     *            密钥
     * @param data
     *            要加密的数据
     * @return
     * @throws SecurityException
     */
    public static byte[] encrypt(String key, String data) throws SecurityException {
        // Output is always in AESUtil's ']'-joined format, which decrypt(String, ...) accepts on
        // its first attempt without the legacy fallback.
        return AESUtil.encrypt(key, data.getBytes());
    }

    /**
     * 加密(使用新方式)
     *
     * @param key
     *            密钥
     * @param data
     *            要加密的数据
     * @return
     * @throws SecurityException
     */
    public static byte[] encrypt(String key, byte[] data) throws SecurityException {
        return AESUtil.encrypt(key, data);
    }

	/**
	 * 生成AESkey
	 * 
	 * @param pass
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
    @Deprecated
	private static byte[] getRawKey(byte[] pass) throws NoSuchAlgorithmException {
		// Both branches yield 16 bytes: on API 24 and later through InsecureSHA1PRNGKeyDerivator,
		// and below that through a password-seeded SHA1PRNG feeding a 128-bit KeyGenerator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(pass, 16);
		} else {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr;
			try {
				// The "Crypto" provider is requested by name, with CryptoProvider used when it is
				// absent. A NoSuchAlgorithmException from either call propagates to
				// decrypt(String, byte[]).
				sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			} catch (NoSuchProviderException e) {
				// 没有Crypto提供者时使用自带的CryptoProvider
				sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
			}
			// Seeding a SHA1PRNG before its first output makes the output depend only on the seed.
			// That is why the same password yields the same key each time.
			sr.setSeed(pass);
			kgen.init(128, sr);
			byte[] raw = kgen.generateKey().getEncoded();
			Logger.i("Raw", "getRawKey success");
			return raw;
		}
	}
}
