/*
 * Wraps the platform's default X509 trust manager, so HTTPS chains are judged by the system trust
 * store while a refusal message carries a host. getInstance builds a new wrapper around the first
 * X509 manager the default factory yields. Client checks and accepted issuers pass straight
 * through.
 */
package com.open.opensdk.api.utils.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the REST client's TLS context: it checks the server's chain against the
 * platform's trusted certificates. setHost records the host being reached, named when a chain is
 * refused; CertificateHostnameVerifier checks the host name itself.
 */
public class PlatformX509TrustManager implements X509TrustManager {

    /**
     * Volatile and static, so every wrapper and thread sees the host last set. It stays empty
     * until setHost is called.
     */
    private static volatile String sHost = "";

    private final X509TrustManager mPlatform;

    private PlatformX509TrustManager(X509TrustManager platform) {
        mPlatform = platform;
    }

    public static TrustManager[] getInstance() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return new TrustManager[]{new PlatformX509TrustManager((X509TrustManager) tm)};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the factory fails or has no X509 manager. SSLContext.init then uses its
        // default trust managers.
        return null;
    }

    public static void setHost(String host) {
        sHost = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mPlatform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            mPlatform.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // The platform's exception is kept as the cause, so its reason survives in the new
            // message.
            throw new CertificateException("untrusted certificate from " + sHost, e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mPlatform.getAcceptedIssuers();
    }
}
