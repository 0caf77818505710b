/*
 * Turns one PEM certificate into an SSLSocketFactory. The certificate is parsed and stored as the
 * only entry of an empty in-memory key store, and that store supplies the trust managers of a new
 * SSLContext.
 */
package com.nd.android.smartcan.network.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 用给定的 PEM 证书建立只信任该证书的 SSLSocketFactory
 */
public final class SSLSocketFactoryUtils {

    private SSLSocketFactoryUtils() {
    }

    /**
     * @param certificate PEM 文本
     * @param protocol    SSL 协议，空时为 "SSL"
     * @return 证书无效时为 null
     */
    public static SSLSocketFactory createSSLSocketFactory(String certificate, String protocol) {
        // Null or blank text gives null without any parsing.
        if (certificate == null || certificate.trim().length() == 0) {
            return null;
        }
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert = cf.generateCertificate(new ByteArrayInputStream(certificate.getBytes(Charset.forName("UTF-8"))));
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the certificate added next is the only
            // trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // A null or blank protocol falls back to "SSL"; any other name is passed to SSLContext
            // unchanged.
            SSLContext context = SSLContext.getInstance(protocol == null || protocol.trim().length() == 0 ? "SSL" : protocol);
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            // Any failure, from a malformed certificate to an unknown protocol name, is reported
            // as null.
            return null;
        }
    }
}
