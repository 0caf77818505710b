/*
 * Computes MD5 digests as 32-character lowercase hex strings, either for bytes or a string in
 * memory or for a file read in 1024-byte chunks, and compares two hex digests. getMD5 and
 * getFileMD5 return null instead of throwing when input is missing or digesting fails. isMd5Match
 * left-pads both inputs with zeros to 32 characters and compares them case-insensitively.
 */
package com.nd.smartcan.commons.util.security;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final String TAG = "MD5";
	
	private static final int DEFAULT_LENGTH = 1024 ;
	private static final int DEFAULT_RADIX = 16 ;
	private static final int DEFAULT_MD5_LENGTH = 32 ;

	public static String getMD5(String str) {
		// getBytes uses the default charset. A null str throws NullPointerException instead of
		// returning null like the byte[] overload.
		return getMD5(str.getBytes());
	}

	public static String getMD5(byte[] data) {
		if (null == data || data.length == 0) {
			return null;
		}
		StringBuffer stringBuffer = new StringBuffer("");
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "" + e.getMessage());
			return null;
		}

		messageDigest.update(data);
		byte[] array = messageDigest.digest();

		for (int i = 0; i < array.length; i++) {
			int b = array[i];
			// 字节校正
			if (b < 0) {
				// Java bytes are signed, so -1 becomes 255 and -128 becomes 128.
				b += 256;
			}
			// 一个字节为2个十六进制位
			if (b < 16) {
				// For example, 10 gives "0" followed by "a".
				stringBuffer.append("0");
			}
			// With the padding above, each byte contributes exactly two lowercase digits, which
			// gives 32 characters for the 16-byte digest.
			stringBuffer.append(String.format("%01x", b));
		}

		return stringBuffer.toString();
	}

	/**
	 * 获取文件的MD5
	 * 
	 * @param file
	 * @return file md5
	 */
	public static String getFileMD5(File file) {

		// A null file, a missing path and a directory all return null.
		if (file == null || !file.isFile()) {
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		// Chunked reads let large files be digested without loading them whole.
		byte buffer[] = new byte[DEFAULT_LENGTH];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, DEFAULT_LENGTH)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			// Any failure, including an I/O error partway through reading, returns null rather
			// than a partial digest.
			Log.e(TAG, "APF" + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "APF" + e.getMessage());
				}
			}
		}

		// Signum 1 reads the digest as unsigned, but toString drops leading zeros. A digest whose
		// first byte is 0x0F therefore prints only 31 digits until it is padded below.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String md5 = bigInt.toString(DEFAULT_RADIX) ;
		if ( md5.length() < DEFAULT_MD5_LENGTH ) {
			StringBuffer sb = new StringBuffer() ;
			// md5 does not change inside the loop, so exactly 32 minus its length zeros are
			// prepended.
			for ( int i = 0; i < (DEFAULT_MD5_LENGTH - md5.length()); ++i ) {
				sb.append(0) ;
			}
			sb.append(md5) ;
			md5 = sb.toString() ;
		}
		
		return md5;
	}

	public static boolean isMd5Match(String md5Str, String otherMd5Str) {
		// Null or empty on either side counts as a mismatch, even when both sides are empty.
		if (!TextUtils.isEmpty(md5Str) && !TextUtils.isEmpty(otherMd5Str)) {
			StringBuilder md1 = new StringBuilder();
			md1.append(md5Str);
			StringBuilder md2 = new StringBuilder();
			md2.append(otherMd5Str);
			
			// Inputs longer than 32 characters are left unpadded and compared whole.
			while(md1.length() < 32){
				md1.insert(0, "0");
			}
			while(md2.length() < 32){
				md2.insert(0, "0");
			}
			// The comparison ignores case, so uppercase hex still matches this class's lowercase
			// output.
			return md1.toString().equalsIgnoreCase(md2.toString());
		} else {
			return false;
		}
	}
}
