/*
 * Encrypts and decrypts strings with AES, using a key string built from a package name, a class
 * name and an optional suffix. encryptStr encrypts the plaintext and hex-encodes the bytes, and
 * decryptStr hex-decodes the text and then decrypts it. Both return "" when a key part or the
 * input is empty, or when any Throwable is caught, and log a warning each time. The one-argument
 * overloads pass KEY_PACKAGE, KEY_NAME and KEY_NAME again as the suffix, so text encrypted by one
 * of them is read back by the other.
 */
package com.nd.uc.account.internal.util;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.security.AES;

public final class DataEntryptionUtil {

    private static final String TAG = DataEntryptionUtil.class.getSimpleName();

    // AES加密key的默认包名
    private static final String KEY_PACKAGE = "com.nd.smartcan.accountclient";
    // AES加密key的默认类名
    private static final String KEY_NAME = "UCManager";

    private DataEntryptionUtil() {

    }

    /**
     * 解密密文
     * @param packageName
     *            加密所用的key的包名
     * @param className
     *            加密所用的key的类名
     * @param dataType
     *            加密所用的key的键名后缀
     * @param strEncrypt
     *            密文字符串
     * @return
     *            明文字符串
     */
    public static String decryptStr(String packageName, String className, String dataType,
                                    String strEncrypt) {
        // An empty key means packageName or className was missing.
        String strKey = generationKey(packageName, className, dataType);
        if (TextUtils.isEmpty(strKey)) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "key should be set!");
            return "";
        }

        if (TextUtils.isEmpty(strEncrypt)) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "data is null!");
            return "";
        }

        try {
            // The ciphertext must be the hex text that encryptStr produces.
            byte[] hexDec = com.nd.smartcan.commons.util.security.SecurityUtil.convertHexString(strEncrypt);
            byte[] deepEncBy  = AES.decrypt(strKey, hexDec);
            // The bytes are decoded with the platform default charset.
            return new String(deepEncBy);
        } catch (Throwable e) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, e.getMessage());
        }

        return "";
    }

    /**
     * 加密明文
     * @param packageName 包名
     * @param className 类名
     * @param dataType 字段
     * @param strPlain 明文
     * @return 加密后的字符串
     */
    public static String encryptStr(String packageName, String className, String dataType,
                                    String strPlain) {
        // The key must be derived the same way as in decryptStr for the text to be read back.
        String strKey = generationKey(packageName, className, dataType);
        if (TextUtils.isEmpty(strKey)) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "key should be set!");
            return "";
        }

        if (TextUtils.isEmpty(strPlain)) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "data is null!");
            return "";
        }

        try {
            byte[] deepEncBy = AES.encrypt(strKey, strPlain);
            // The output is hex so the ciphertext can be stored as plain text.
            return com.nd.smartcan.commons.util.security.SecurityUtil.toHexString(deepEncBy);
        } catch (Throwable e) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, e.getMessage());
        }

        return "";
    }

    private static String generationKey(String packageName, String className, String dataType) {
        if (TextUtils.isEmpty(packageName)) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "packageName is null");
            return "";
        }

        if (TextUtils.isEmpty(className)) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "className is null");
            return "";
        }

        // The class name is inserted after the first segment of the package name. For example,
        // "a.b", "C" and "d" give "a" + "." + "C" + ".b" + ".d" = "a.C.b.d".
        int index = packageName.indexOf(".");
        StringBuilder strKeyBuffer = new StringBuilder();
        if (index >= 0) {
            strKeyBuffer.append(packageName.substring(0, index));
            strKeyBuffer.append(".");
            strKeyBuffer.append(className);
            // The substring starts at the dot, so the dot that separated the first segment is
            // kept.
            strKeyBuffer.append(packageName.substring(index, packageName.length()));
        } else {
            // A package name with no dot gives the class name at the end, for example "a", "C" and
            // "d" give "a.C.d".
            strKeyBuffer.append(packageName);
            strKeyBuffer.append(".");
            strKeyBuffer.append(className);
        }

        // An empty dataType adds no suffix, so "a.b" and "C" give "a.C.b".
        if (!TextUtils.isEmpty(dataType)){
            strKeyBuffer.append(".");
            strKeyBuffer.append(dataType);
        }

        return strKeyBuffer.toString();
    }

    /**
     * 加密明文，默认使用包名com.nd.smartcan.accountclient、类名UCManager
     * @param strPlain 明文
     * @return 密文字符串
     */
    public static String encryptStr(String strPlain) {
        return encryptStr(KEY_PACKAGE, KEY_NAME, KEY_NAME, strPlain);
    }

    /**
     * 解密密文字符串，默认使用包名com.nd.smartcan.accountclient、类名UCManager
     * @param strEncrypt 密文字符串
     * @return 明文
     */
    public static String decryptStr(String strEncrypt) {
        return decryptStr(KEY_PACKAGE, KEY_NAME, KEY_NAME, strEncrypt);
    }
}
