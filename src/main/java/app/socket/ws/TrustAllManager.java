package app.socket.ws;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager which always trust all certificates. No checks will be performed
 */
public class TrustAllManager implements X509TrustManager {
    /**
     * Accepts every certificate chain because both checks are empty, so no peer is ever verified.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array means no specific issuers are advertised.
        return new X509Certificate[0];
    }
}
