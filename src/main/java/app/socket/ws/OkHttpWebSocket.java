/*
 * Adapts an OkHttp web socket to the WebSocket interface and forwards its events to a
 * WebSocketListener. The constructor turns the URI into a request and, below Android Lollipop,
 * installs a TLS 1.2 socket factory on the client builder. open() builds the client and starts the
 * connection. The opened flag is set by onOpen and cleared by onClosed or onFailure, and send
 * drops bytes while it is false.
 */
package app.socket.ws;

import android.os.Build;

import app.util.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class OkHttpWebSocket implements WebSocket {
    private final OkHttpClient.Builder clientBuilder;
    private final Request request;
    /**
     * Written from OkHttp's callback threads and read by send and isOpen.
     */
    private boolean opened;
    private final WebSocketListener listener;
    private okhttp3.WebSocket socket;

    OkHttpWebSocket(OkHttpClient.Builder clientBuilder, URI uri, WebSocketListener listener) {
        this.listener = listener;
        this.clientBuilder = clientBuilder;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri.toString());
        this.request = requestBuilder.build();
        configureTls();
    }

    private void configureTls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                // Uses the platform default trust store and takes its first trust manager as the
                // X509 one.
                X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                TlsSocketFactory sslSocketFactory = new TlsSocketFactory(trustManager);
                clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
                // On failure the builder keeps OkHttp's default socket factory.
                Logger.error("Failed to setup ssl context", e);
            }
        }
    }

    @Override
    public void open() {
        socket = clientBuilder.build().newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                Logger.info("socket opened");
                opened = true;
                listener.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                // Only binary frames are forwarded; text frames reach OkHttp's empty default
                // onMessage and are dropped.
                listener.onMessage(bytes.asByteBuffer());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                Logger.info("closing socket");
                // A remote close reaches the listener's onError twice, once here and once from
                // onClosed, each time with the close reason as message; opened stays true until
                // onClosed.
                listener.onError(new RuntimeException(reason));
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                Logger.info("socket closed");
                listener.onError(new RuntimeException(reason));
                opened = false;
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                Logger.info("socket error");
                listener.onError(t);
                opened = false;
            }
        });
    }

    @Override
    public void send(byte[] bytes) {
        if (socket != null) {
            if (isOpen()) {
                socket.send(ByteString.of(bytes));
            }
        }
    }

    @Override
    public boolean isOpen() {
        return socket != null && opened;
    }

    @Override
    public void close() {
        if (socket != null) {
            // cancel drops the connection at once, without a close handshake.
            socket.cancel();
        }
    }
}
