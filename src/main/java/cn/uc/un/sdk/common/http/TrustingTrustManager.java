package cn.uc.un.sdk.common.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书管理，交由系统默认的证书管理校验
 * 
 */
class TrustingTrustManager implements X509TrustManager {
    /** The factory. */
    final TrustingSocketFactory factory;

    /** 系统默认的证书管理 */
    private final X509TrustManager defaultTrustManager;

    /**
     * 构造函数
     * 
     * @param factory the factory
     */
    TrustingTrustManager(final TrustingSocketFactory factory) throws NoSuchAlgorithmException,
            KeyStoreException {
        // Finds the platform's default X509 trust manager, which all checks are forwarded to.
        this.factory = factory;
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's installed trusted CAs.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager found = null;
        // Only the first X509TrustManager is used; any others are ignored.
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Throwing here makes TrustingSocketFactory's constructor fail, and createHttpClient then
        // leaves https unregistered.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.defaultTrustManager = found;
    }

    /**
     * 检测客户端的证书.
     * 
     * @param chain the chain
     * @param authType the auth type
     * @throws CertificateException the certificate exception
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
     *      java.lang.String)
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType)
            throws CertificateException {
        // Forwarded unchanged. A client chain that is not trusted throws CertificateException, and
        // the handshake fails.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    /**
     * 检测服务端的证书.
     * 
     * @param chain the chain
     * @param authType the auth type
     * @throws CertificateException the certificate exception
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
     *      java.lang.String)
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType)
            throws CertificateException {
        // The server chain must lead to a system-trusted CA. Otherwise CertificateException is
        // thrown and the connection is refused.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    /**
     * Gets the accepted issuers.
     * 
     * @return X509Certificate[] the accepted issuers
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Lists the issuers from the system trust store.
        return defaultTrustManager.getAcceptedIssuers();
    }
}
