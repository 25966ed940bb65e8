/*
 * Decides whether a TLS peer's leaf certificate names the host being reached. verify lower-cases
 * the host and tries each DNS entry of the subject alternative names. It then falls back to the
 * subject's CN. matches handles exact and single-label wildcard names, and commonName pulls the CN
 * out of the subject's string form. Any exception yields false.
 */
package com.open.opensdk.api.utils.ssl;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host when it matches a DNS name or the common name of the peer's own certificate; a leading wildcard covers one label.
 */
public class CertificateHostnameVerifier implements HostnameVerifier {

    /**
     * The class-holder pattern creates the instance on the first getInstance call, and class
     * initialisation makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static CertificateHostnameVerifier hostnameVerifier = new CertificateHostnameVerifier();
    }

    public static CertificateHostnameVerifier getInstance() {
        return SingletonHolder.hostnameVerifier;
    }


    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // An unverified session throws here, and a certificate that is not X509 fails the
            // cast. Both are caught and answer false.
            X509Certificate[] peerCertificates = (X509Certificate[]) session.getPeerCertificates();
            if (host == null || peerCertificates == null || peerCertificates.length == 0) {
                return false;
            }
            String h = host.toLowerCase(Locale.ROOT);
            // This is null when the certificate has no alternative-name extension.
            Collection<List<?>> altNames = peerCertificates[0].getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> altName : altNames) {
                    // entry type 2 is a DNS name
                    if (Integer.valueOf(2).equals(altName.get(0)) && matches(h, (String) altName.get(1))) {
                        return true;
                    }
                }
            }
            // The CN is still tried when alternative names exist but none matched.
            String cn = commonName(peerCertificates[0]);
            if (cn == null || cn.isEmpty()) {
                return false;
            }
            return matches(h, cn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean matches(String h, String certName) {
        String name = certName.toLowerCase(Locale.ROOT);
        if (name.startsWith("*.")) {
            // The suffix keeps its leading dot, so "*.example.com" gives ".example.com".
            // "a.example.com" matches, because its first dot starts the suffix. "b.a.example.com"
            // fails, because its first dot comes earlier. "example.com" is too short to match.
            String suffix = name.substring(1);
            return suffix.length() > 1 && h.length() > suffix.length() && h.endsWith(suffix)
                    && h.indexOf('.') == h.length() - suffix.length();
        }
        return h.equals(name);
    }

    private static String commonName(X509Certificate cert) {
        // The subject's string form is comma-separated. The split skips commas escaped with a
        // backslash, so a comma inside a value stays in that value. The first CN field wins.
        for (String field : cert.getSubjectX500Principal().getName().split("(?<!\\\\),")) {
            String f = field.trim();
            if (f.regionMatches(true, 0, "CN=", 0, 3)) {
                return f.substring(3).trim();
            }
        }
        return null;
    }

}
