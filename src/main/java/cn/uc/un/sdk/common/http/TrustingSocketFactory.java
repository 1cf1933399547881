package cn.uc.un.sdk.common.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用自有SSLContext创建Socket的SSLSocketFactory
 * 
 */
class TrustingSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) returns and before the constructor body. A
     * missing TLS algorithm surfaces as the declared NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS"); //$NON-NLS-1$

    public TrustingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManager tm = new TrustingTrustManager(this);
        // No key managers are given, so no client certificate is sent. The null SecureRandom means
        // the default one is used. Server chains are checked by TrustingTrustManager.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    /**
     * 创建socket.
     * 
     * @return Socket the socket
     * @throws IOException Signals that an I/O exception has occurred.
     * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket()
     */
    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from sslContext. The caller connects it, and the handshake
        // happens on that socket.
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * 通过使用代理主机，指定连接创建Socket，.
     * 
     * @param socket the socket
     * @param host the host
     * @param port the port
     * @param autoClose the auto close
     * @return Socket the socket
     * @throws IOException Signals that an I/O exception has occurred.
     * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket,
     *      java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket, for example one tunnelled through a proxy.
        // When autoClose is true, closing the TLS socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
