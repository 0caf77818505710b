/*
 * Builds HMAC-SHA1 request signatures in the form "url;userId;signature" and turns URL-safe Base64
 * AES ciphertext back into UTF-8 text. formatSignature and decryptBase64 are the public entry
 * points; sign, aesCrypt and bytesToString are the helpers behind them.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureCrypto {
    public SignatureCrypto(byte[] iv){
    }

    /**
     * Signs the url, timestamp, query string and HTTP method, joined in that order with no
     * separator and keyed by the password bytes. The 20-byte MAC encodes to 28 URL-safe Base64
     * characters ending in one "=", and any exception is logged and yields null.
     */
    private String sign(String timestamp, String httpMethod, String url, String queryString, String password)
    {
        String stringSignTemp  = url + timestamp + queryString + httpMethod;
        String base64Signature = null;

        try
        {
            SecretKeySpec signingKey = new SecretKeySpec(password.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] base64data = mac.doFinal(stringSignTemp.getBytes("UTF-8"));

            base64Signature = Base64.encodeToString(base64data, Base64.URL_SAFE | Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Log.e("TAG", "" + e.getMessage());
        }

        return base64Signature;
    }

    /**
     * Runs AES in the direction opMode gives. Failures are logged and rethrown, so decrypt's
     * callers see the exception instead of a null.
     */
    @SuppressLint("DeletedProvider")
    private byte[] aesCrypt(byte[] content, int opMode)  throws Exception{
        // 16-byte AES key
        byte[] enCodeFormat = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try
        {
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
            cipher.init(opMode, key);
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e)
        {
            Log.e("TAG", "" + e.getMessage());
            throw e;
        }
    }

    private String bytesToString(byte[] data, Charset charset){
        return new String(data, charset);
    }

    public String decryptBase64(String base64Data) throws Exception
    {
        // The input must use the URL-safe Base64 alphabet, with '-' and '_'; the decrypted bytes
        // are read as UTF-8.
        byte[] decrypted = Base64.decode(base64Data, Base64.URL_SAFE);
        byte[] decryptedData = decrypt(decrypted);
        return bytesToString(decryptedData, StandardCharsets.UTF_8);
    }

    public byte[] decrypt(byte[] data) throws Exception
    {
        return aesCrypt(data, Cipher.DECRYPT_MODE);
    }

    /**
     * Example: url "/q" and userId "u1" give "/q;u1;" plus the signature, or "/q;u1;null" when
     * signing failed.
     */
    public String formatSignature(String timestamp, String httpMethod, String url, String queryString, String userId, String password)
    {
        return url + ";" + userId + ";" + sign(timestamp, httpMethod, url, queryString, password);
    }
}
