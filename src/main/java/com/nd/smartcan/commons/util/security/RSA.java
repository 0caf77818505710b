package com.nd.smartcan.commons.util.security;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A Java class implementing RSA Algorithm.
 */
public class RSA {

	/**
	 * This will be used to cite the classname when printing the log messages
	 */
	private static final String TAG = "RSA";

	/**
	 * the RSA algorithm of type public-key cryptosystem used for encryption, decryption
	 */
    private static String ALGORITHM = "RSA";
	
    /**
     * the bit length of the key
     */
    private static int KEYSIZE = 2048;

    /**
     * 
     * Create a [KeyPair] with the default KEYSIZE (2048)
     * 
     * @return the created public/private keyPair
     */
	public static KeyPair createKeyPair() throws NoSuchAlgorithmException {
	
		SecureRandom secrand = new SecureRandom();
		KeyPairGenerator kpgen = KeyPairGenerator.getInstance(ALGORITHM);

		kpgen.initialize(KEYSIZE, secrand);
		return kpgen.generateKeyPair();
	}

	/**
	 * 
	 * @param theKey
	 *            the Private Key used for decryption
	 * @param enString
	 *            the encrypted bytes to be decrypted
	 * @throws SecurityException
	 *             if an error occurs
	 * @return decrypted bytes, or null if the input is null or empty
	 */
	public static byte[] decrypt(RSAPrivateKey theKey, byte[] enString) throws SecurityException {
	    if(theKey == null) {
	    	throw new IllegalArgumentException(SecurityUtil.ERROR_KEY_IS_NULL);
	    }
		if (enString == null || enString.length == 0){
			return null;
		}

		byte[] utf8 = null;
		try {
			Cipher dipher = Cipher.getInstance(ALGORITHM);
			dipher.init(Cipher.DECRYPT_MODE, theKey);
			utf8 = dipher.doFinal(enString);
		} catch (NoSuchAlgorithmException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("NoSuchAlgorithmException");
		} catch (NoSuchPaddingException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("NoSuchPaddingException");
		} catch (InvalidKeyException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("InvalidKeyException");
		} catch (IllegalBlockSizeException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("IllegalBlockSizeException");
		} catch (BadPaddingException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("BadPaddingException");
		}
		return utf8;
	}

	/**
	 * 
	 * @param pubkey
	 *            the public key used to encrypt
	 * @param clearString
	 *            the clear string to be encrypted
	 * @throws SecurityException
	 *             if an error occurs
	 * @return the encrypted bytes, or null if the input is null or empty
	 */
	public static byte[] encrypt(RSAPublicKey pubkey, String clearString) throws SecurityException {
		if(pubkey == null) {
	    	throw new IllegalArgumentException(SecurityUtil.ERROR_KEY_IS_NULL);
	    }
		if(clearString == null || clearString.equals("")) {
			return null;
		}
		
		byte[] cipherText = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, pubkey);
			cipherText = cipher.doFinal(clearString.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("NoSuchAlgorithmException");
		} catch (NoSuchPaddingException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("NoSuchPaddingException");
		} catch (InvalidKeyException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("InvalidKeyException");
		} catch (IllegalBlockSizeException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("IllegalBlockSizeException");
		} catch (BadPaddingException e) {
			Logger.w(TAG, ""+e.getMessage());
			throw new SecurityException("BadPaddingException");
		}

		return cipherText;
	}

	/**
	 * This method takes the Private key as RSAPrivateKey in order to decrypt
	 * the given hex String. It returns the result of the decryption.
	 * 
	 * @param pubkey
	 *            the private key to decrypt the String
	 * @param enString
	 *            the hex encoded String to be decrypted
	 * @return the decrypted bytes
	 */
	public static byte[] decrypt(RSAPrivateKey pubkey, String enString) throws SecurityException {
		return decrypt(pubkey, SecurityUtil.convertHexString(enString));
	}

	/**
     * This method takes the Private key path as String in order to decrypt
     * the given hex String. It returns the result of the decryption.
     * 
     * @param pubkeypath
     *            the path of the Private Key
     * @param enString
     *            the hex encoded String to be decrypted
     * @return the decrypted bytes
     */
	public static byte[] decrypt(String pubkeypath, String enString) throws SecurityException{
		RSAPrivateKey pubkey = (RSAPrivateKey) SecurityUtil.getObjFromFile(pubkeypath);
		return decrypt(pubkey, SecurityUtil.convertHexString(enString));
	}

	/**
	 * This method takes the Public key Instance (RSAPublicKey) to encrypt the
	 * given bytes. The bytes are hex encoded before encryption.
	 * 
	 * @param pubkey
	 *            The key used to encrypt the entered bytes
	 * @param clearString
	 *            The bytes to be encrypted
	 * @return the encrypted bytes
	 */
	public static byte[] encrypt(RSAPublicKey pubkey, byte[] clearString) throws SecurityException {
		return encrypt(pubkey, SecurityUtil.toHexString(clearString));
	}

	/**
	 * This method takes the Public key path as String to encrypt the given
	 * bytes. It returns the encrypted result.
	 * 
	 * @param publickeypath
	 *            the path of the public key
	 * @param clearString
	 *            the bytes to be encrypted
	 * @return the encrypted bytes
	 */
	public static byte[] encrypt(String publickeypath, byte[] clearString) throws SecurityException {
		RSAPublicKey pubkey = (RSAPublicKey) SecurityUtil.getObjFromFile(publickeypath);
		return encrypt(pubkey, clearString);
	}

	/**
	 * This method takes the Private key path as String to decrypt the given
	 * bytes. It returns the decrypted result.
	 * 
	 * @param prikeypath
	 *            the path of the private key
	 * @param enString
	 *            the bytes to be decrypted
	 * @return the decrypted bytes
	 */
	public static byte[] decrypt(String prikeypath, byte[] enString) throws SecurityException {
		RSAPrivateKey prikey = (RSAPrivateKey) SecurityUtil.getObjFromFile(prikeypath);
		return decrypt(prikey, enString);
	}

	/**
	 * This method takes the Public key path as String to encrypt the given
	 * String. It returns the encrypted result.
	 * 
	 * @param publickeypath
	 *            the path of the public key
	 * @param clearString
	 *            the String to be encrypted
	 * @return the encrypted bytes
	 */
	public static byte[] encrypt(String publickeypath, String clearString) throws SecurityException {
		RSAPublicKey pubkey = (RSAPublicKey) SecurityUtil.getObjFromFile(publickeypath);
		return encrypt(pubkey, clearString);
	}

	/**
     * 
     * @param inputstream
     *            a Input Stream containing Private Key
     * @param enString
     *            the hex encoded string to be decrypted
     * @return decrypted bytes
     * @throws SecurityException
     */
	public static byte[] decrypt(InputStream inputstream, String enString) throws SecurityException {
		RSAPrivateKey prikey = (RSAPrivateKey) SecurityUtil.getObjFromStream(inputstream);
		return decrypt(prikey, SecurityUtil.convertHexString(enString));
	}

	/**
     * 
     * @param inputstream
     *            a Input Stream containing Public Key
     * @param clearString
     *            the clear bytes to be encrypted
     * @throws SecurityException
     * @return the encrypted bytes
     */
	public static byte[] encrypt(InputStream inputstream, byte[] clearString) throws SecurityException {
		RSAPublicKey pubkey = (RSAPublicKey) SecurityUtil.getObjFromStream(inputstream);
		return encrypt(pubkey, clearString);
	}

	/**
     * 
     * @param inputstream
     *            a Input Stream containing Private Key
     * @param clearString
     *            the encrypted bytes to be decrypted
     * @return decrypted bytes
     * @throws SecurityException
     */
	public static byte[] decrypt(InputStream inputstream, byte[] clearString) throws SecurityException {
		RSAPrivateKey pubkey = (RSAPrivateKey) SecurityUtil.getObjFromStream(inputstream);
		return decrypt(pubkey, clearString);
	}

	/**
     * 
     * @param inputstream
     *            a Input Stream containing Public Key
     * @param clearString
     *            the clear string to be encrypted
     * @throws SecurityException
     * @return encrypted bytes
     */
	public static byte[] encrypt(InputStream inputstream, String clearString) throws SecurityException {
		RSAPublicKey pubkey = (RSAPublicKey) SecurityUtil.getObjFromStream(inputstream);
		return encrypt(pubkey, clearString);
	}
}
