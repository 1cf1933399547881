/*
 * Implements X509HostnameVerifier by passing every verify overload to the HTTP library's strict
 * hostname verifier and returning or throwing whatever it does. HttpSender installs one shared
 * instance on the https socket factory of each client it builds.
 */
package cn.uc.un.sdk.common.http;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * 主机名校验，交由严格的主机名校验器处理
 * 
 */
final class TrustAllHostnameVerifier implements X509HostnameVerifier {

    /**
     * Under strict matching a wildcard covers only one label, so "*.a.com" matches "x.a.com" but
     * not "y.x.a.com".
     */
    private static final X509HostnameVerifier DELEGATE = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

    /**
     * The boolean overload reports a mismatch by returning false; the three void overloads below
     * report it by throwing SSLException.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return DELEGATE.verify(hostname, session);
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        DELEGATE.verify(host, cns, subjectAlts);
    }

    @Override
    public void verify(String host, X509Certificate cert) throws SSLException {
        DELEGATE.verify(host, cert);
    }

    /**
     * Called by TrustingSocketFactory after it wraps a socket, so a hostname mismatch fails the
     * connection with an IOException.
     */
    @Override
    public void verify(String host, SSLSocket ssl) throws IOException {
        DELEGATE.verify(host, ssl);
    }
}
