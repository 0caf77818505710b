/*
 * Decrypts bytes with a string key and a transformation name, and may throw.
 */
package com.nd.smartcan.content.obj.decrypt;

/**
 * 解密器
 */
public interface Decryptor {
    byte[] decrypt(String secretKey, byte[] data, String transformation) throws Exception;
}
