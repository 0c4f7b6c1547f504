/*
 * Monitor that receives the requests and responses reported through HttpChannels, runs each
 * through the configured transform and then the media transform, and publishes the result as an
 * event. Bodies the size filter accepts are saved to cache storage under a request_ or response_
 * key, and the event then carries an empty body. The GetBodyRequest handler loads such a body back
 * by the same key. init builds the filter before registering, onStart registers only when not
 * started, and onStop unregisters and clears storage.
 */
package app.http;

import android.content.Context;

import app.cache.CacheException;
import app.cache.CacheStorage;
import app.http.command.GetBodyRequest;
import app.http.event.HttpRequestEvent;
import app.http.event.HttpResponseEvent;
import app.http.transform.BodyTransform;
import app.http.transform.MediaBodyTransform;
import app.http.transform.PassthroughTransform;
import app.util.Logger;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.RequestRouter;
import app.rpc.handler.Responder;
import app.sdk.Monitor;
import app.sdk.internal.core.channel.EventChannel;
import com.cyrarix.sdk.core.message.EventPublisher;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Intercepts requests and responses from various sources and transfers them to the backend.
 */
public final class HttpPlugin extends Monitor {
    /**
     * Holds the uids of requests the transform dropped; the matching response is skipped once and
     * its uid removed.
     */
    private final Set<String> ignoredUids = new ConcurrentSkipListSet<>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final MediaBodyTransform mediaTransform = new MediaBodyTransform();
    private final BodyTransform transformer;

    /**
     * Catches and logs any Throwable, so a failure while handling an event never propagates back
     * into the Channel call that reported it.
     */
    private HttpListener listener = new HttpListener() {
        @Override public void onRequest(String tracker, HttpRequest request) {
            try {
                HttpPlugin.this.onRequest(tracker, request);
            } catch (Throwable e) {
                Logger.error(e);
            }
        }

        @Override public void onResponse(String tracker, HttpResponse response) {
            try {
                HttpPlugin.this.onResponse(tracker, response);
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    };

    private BodyFilter bodyFilter;

    public HttpPlugin() {
        this(new PassthroughTransform());
    }

    public HttpPlugin(BodyTransform transform) {
        transformer = transform;
    }

    /**
     * Example: a request with uid "7" is stored under "request_7" and its response under
     * "response_7", so both bodies of one exchange can sit in storage side by side.
     */
    private static String requestKey(HttpRequest r) {
        return keyWithPrefix(r.getUid(), true);
    }

    private static String responseKey(HttpResponse r) {
        return keyWithPrefix(r.getRequestUid(), false);
    }

    private void onRequest(String tracker, HttpRequest httpRequest) {
        // The media transform sees the already transformed request; it runs before the null check,
        // so it must cope with a null request.
        final HttpRequest request = transformer.transformRequest(httpRequest);
        mediaTransform.transformRequest(request);
        if (request == null) {
            // Ignore transaction with no request data
            ignoredUids.add(httpRequest.getUid());
            return;
        }

        final byte[] body = request.getBody();
        // Accepted bodies are at least the BodyLimits threshold. Their event is sent only after
        // the save succeeds, and a failed save sends the exception and no event.
        if (bodyFilter.accept(body)) {
            getStorage().save(requestKey(request), body, new CacheStorage.Callback<String>() {
                @Override public void onSuccess(String result) {
                    // The event gets an empty body because the bytes are in storage, and it passes
                    // true where the inline branch passes false.
                    final HttpRequest event = request.withBody(new byte[0]);
                    sendEvent(new HttpRequestEvent(event, true));
                }

                @Override public void onFailure(CacheException e) {
                    sendException(e);
                }
            });
        } else {
            sendEvent(new HttpRequestEvent(request, false));
        }
    }

    private void onResponse(final String tracker, HttpResponse httpResponse) {
        // Responses to dropped requests are skipped before any transform runs, and the uid is
        // removed so the entry is used once.
        if (ignoredUids.contains(httpResponse.getRequestUid())) {
            ignoredUids.remove(httpResponse.getRequestUid());
            return;
        }

        // Same order as requests: the configured transform first, then the media transform on its
        // result.
        final HttpResponse response = mediaTransform.transformResponse(transformer.transformResponse(httpResponse));
        if (response == null) {
            return;
        }

        final byte[] body = response.getBody();
        if (bodyFilter.accept(body)) {
            getStorage().save(responseKey(response), body, new CacheStorage.Callback<String>() {
                @Override public void onSuccess(String result) {
                    final HttpResponse event = response.withBody(new byte[0]);
                    sendEvent(new HttpResponseEvent(tracker, event, true));
                }

                @Override public void onFailure(CacheException e) {
                    sendException(e);
                }
            });
        } else {
            sendEvent(new HttpResponseEvent(tracker, response, false));
        }
    }

    /**
     * Only the boolean picks the prefix; the uid is appended as-is, so a null uid gives
     * "request_null".
     */
    private static String keyWithPrefix(String uid, boolean isRequest) {
        return (isRequest ? "request_" : "response_") + uid;
    }

    private void register() {
        HttpChannels.addListener(listener);
        started.set(true);
    }

    private void unregister() {
        HttpChannels.removeListener(listener);
        started.set(false);
    }

    @Override protected void init(Context context, RequestRouter requestRouter, EventPublisher eventPublisher, EventChannel channel, CacheStorage storage) {
        // The filter is built before register(), so no event reaches onRequest or onResponse while
        // bodyFilter is null. A later BodyLimits.setLargeLimit does not change this filter.
        bodyFilter = BodyLimits.createFilter();
        super.init(context, requestRouter, eventPublisher, channel, storage);
        register();
    }

    @Override public String getId() {
        return "http";
    }

    @Override protected void start() {
        registerRequestHandler(GetBodyRequest.class, new RequestHandler<GetBodyRequest, GetBodyRequest.Response>() {
            @Override public void handle(int commandId, GetBodyRequest request, final Responder<GetBodyRequest.Response> callback) {
                // Any httpType other than exactly "request" selects the response key; for example,
                // requestUid "7" with httpType "response" loads "response_7".
                final String key = keyWithPrefix(request.requestUid, "request".equals(request.httpType));
                getStorage().load(key, new CacheStorage.Callback<byte[]>() {
                    @Override public void onSuccess(byte[] result) {
                        callback.respond(new GetBodyRequest.Response(result));
                    }

                    @Override public void onFailure(CacheException e) {
                        callback.fail(e);
                    }
                });
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // Locking on started makes the check and register() one step against a concurrent onStop,
        // so the listener is not added twice.
        synchronized (started) {
            if (!started.get()) {
                register();
            }
        }
    }

    @Override public void onStop() {
        synchronized (started) {
            unregister();
        }
        // Runs after unregistering; a failed clear is reported through sendException, and success
        // needs no action.
        getStorage().clearAll(new CacheStorage.Callback<Void>() {
            @Override public void onSuccess(Void result) {
            }

            @Override public void onFailure(CacheException e) {
                sendException(e);
            }
        });
    }

    /**
     * Decides whether a body is large enough to be stored in the cache instead of being sent inline.
     */
    public interface BodyFilter {
        /**
         * Receives the body as it stands after both transforms, possibly null; true sends the body
         * to storage.
         */
        boolean accept(byte[] body);
    }
}
