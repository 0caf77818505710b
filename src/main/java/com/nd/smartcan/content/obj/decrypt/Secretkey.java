/*
 * Holds an encryption type name and its key, mapped by Jackson to the JSON fields encryption and
 * secret_key. The decrypt tasks read both after looking up a record by file MD5, and the type
 * "none" needs no key.
 */
package com.nd.smartcan.content.obj.decrypt;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Secretkey {
    private final static  String  KEY_ENCRYPTION="encryption";
    private final static String KEY_SECRETKEY="secret_key";

    @JsonProperty(KEY_ENCRYPTION)
    String encryption;
    @JsonProperty(KEY_SECRETKEY)
    String secretKey;

    public String getEncryption() {
        return encryption;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
