/*
 * SSLSocketFactory that builds sockets from a TLSv1.2 SSLContext using the supplied trust manager,
 * and limits every SSL socket it returns to TLS 1.2. Each createSocket overload delegates to the
 * context's own factory and passes the result through enableTls.
 */
package app.socket.ws;

import okhttp3.TlsVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Factory which allows to use TLSv1.2 as protocol for the ssl context on all devices
 */
class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Created in a field initializer, so its NoSuchAlgorithmException is declared on the
     * constructor.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

    TlsSocketFactory(TrustManager trustManager) throws KeyManagementException, NoSuchAlgorithmException {
        // No key managers means no client certificate is offered; a null SecureRandom lets the
        // platform pick its default.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    /**
     * Non-SSL sockets pass through unchanged; SSL ones offer only TLS 1.2, so a server without TLS
     * 1.2 fails the handshake.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket)socket).setEnabledProtocols(new String[]{TlsVersion.TLS_1_2.javaName()});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket s; with autoClose true, closing the result
        // also closes s.
        return enableTls(sslContext.getSocketFactory().createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslContext.getServerSocketFactory().getSupportedCipherSuites();
    }
}
