/*
 * Builds a fresh OkHttp client configuration for each web socket, with the injected certificate
 * pinner, a 7.5 s call timeout, a 5 s connect timeout and a dispatcher with its own thread pool,
 * so sockets share no dispatcher threads.
 */
package app.socket.ws;

import app.util.PriorityThreadFactory;
import okhttp3.CertificatePinner;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import java.net.URI;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WebSocketFactory {
    private final CertificatePinner certificatePinner;

    public WebSocketFactory(CertificatePinner certificatePinner) {
        this.certificatePinner = certificatePinner;
    }

    private OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.dispatcher(createDispatcher());
        builder.certificatePinner(certificatePinner);
        builder.callTimeout(7500L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);

        return builder;
    }

    private Dispatcher createDispatcher() {
        // Zero core threads and a SynchronousQueue hand each call straight to an idle thread or a
        // new one, with no upper bound; threads idle for 60 seconds exit. Threads come from
        // OkHttp's factory wrapped by PriorityThreadFactory.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new PriorityThreadFactory(Util.threadFactory("OkHttp Dispatcher", false), 143));

        return new Dispatcher(executor);
    }

    public WebSocket createWebSocket(URI uri, WebSocketListener listener) {
        return new OkHttpWebSocket(createClientBuilder(), uri, listener);
    }
}
