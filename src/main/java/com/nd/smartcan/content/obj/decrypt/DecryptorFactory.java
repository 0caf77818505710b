/*
 * Eager singleton that maps encryption names to decryptors, with AES registered at construction.
 */
package com.nd.smartcan.content.obj.decrypt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按加密方式名取解密器；getEncryptions 是支持的方式名，逗号分隔，绑定加密时告诉服务端
 */
public final class DecryptorFactory {
    public static final String AES = "AES";

    private static final DecryptorFactory INSTANCE = new DecryptorFactory();

    /**
     * LinkedHashMap keeps registration order, so getEncryptions lists names in a stable order;
     * with only AES registered it returns "AES".
     */
    private final Map<String, Decryptor> mDecryptors = new LinkedHashMap<String, Decryptor>();

    private DecryptorFactory() {
        mDecryptors.put(AES, new AESDecryptor());
    }

    public static DecryptorFactory getInstance() {
        return INSTANCE;
    }

    public Decryptor getDecryptor(String encryption) {
        // A null or unregistered name yields null, so callers must check before decrypting.
        return encryption == null ? null : mDecryptors.get(encryption);
    }

    public String getEncryptions() {
        StringBuilder sb = new StringBuilder();
        for (String name : mDecryptors.keySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
