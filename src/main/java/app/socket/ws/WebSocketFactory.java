package app.socket.ws;

import app.util.PriorityThreadFactory;
import j.g_2;
import j.n;
import j.x;

import java.net.URI;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WebSocketFactory {
    /**
     * Shared by every client builder this factory creates.
     */
    private final g_2 httpClient;

    public WebSocketFactory(g_2 httpClient) {
        this.httpClient = httpClient;
    }

    private x.b createClientBuilder() {
        x.b builder = new x.b();

        builder.a(createDispatcher());
        builder.a(httpClient);
        // Timeouts in milliseconds: 7500 ms and 5000 ms for the two builder settings.
        builder.a(7500L, TimeUnit.MILLISECONDS);
        builder.b(5000L, TimeUnit.MILLISECONDS);

        return builder;
    }

    private n createDispatcher() {
        // No core threads and an unbounded maximum with a SynchronousQueue: every task gets its
        // own thread at once, and idle threads end after 60 s.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new PriorityThreadFactory(j.i0.c.a("OkHttp Dispatcher", false), 143));

        return new n(executor);
    }

    public WebSocket createWebSocket(URI uri, WebSocketListener listener) {
        // A new client builder and dispatcher are made for each socket.
        return new OkHttpWebSocket(createClientBuilder(), uri, listener);
    }
}
