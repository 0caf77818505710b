/*
 * Stretches seed bytes to any requested length with SHA-1, concatenating 20-byte blocks and
 * truncating the last one, so equal seeds and sizes always give equal output.
 */
package com.nd.smartcan.commons.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由口令确定地派生密钥：以口令的 SHA-1 为状态，逐块输出 SHA-1(状态 || 计数)。
 * 同一口令总得到同一密钥，供 AES 旧接口加解密使用。
 */
final class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] state = sha1.digest(seed);
            byte[] key = new byte[keySizeInBytes];
            int filled = 0;
            // For example, 32 bytes need counters 0 and 1, taking all of block 0 and 12 bytes of
            // block 1; a size of 0 returns an empty array without hashing a block.
            for (int counter = 0; filled < keySizeInBytes; counter++) {
                // digest() at the end of each pass resets the MessageDigest, so each block hashes
                // only the state and its own counter.
                sha1.update(state);
                // The counter is fed big-endian in four bytes, so counter 1 is 00 00 00 01.
                sha1.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                byte[] block = sha1.digest();
                int n = Math.min(block.length, keySizeInBytes - filled);
                System.arraycopy(block, 0, key, filled, n);
                filled += n;
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
