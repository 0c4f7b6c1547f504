package app.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of named channels through which network libraries report requests and responses.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public final class HttpChannels {
    private static final ListenerBroadcaster broadcaster = new ListenerBroadcaster();
    // Channel storage
    private static final Map<String, Channel> channels = new HashMap<>();

    // Making sure it is a util class
    private HttpChannels() {
    }

    /**
     * Get communication channel by tag.
     */
    public static synchronized Channel channelFor(String tag) {
        // The whole lookup holds the class lock, so two callers with the same new tag get one
        // channel and no read sees the plain HashMap mid-insert.
        if (!channels.containsKey(tag)) {
            synchronized (HttpChannels.class) {
                Channel channel = Channel.create(tag);
                // Every channel reports to the one shared broadcaster, so listeners added later
                // still receive events from channels created earlier.
                channel.setListener(broadcaster);
                channels.put(tag, channel);
                return channel;
            }
        }

        return channels.get(tag);
    }

    static void addListener(HttpListener listener) {
        broadcaster.addListener(listener);
    }

    static void removeListener(HttpListener listener) {
        broadcaster.removeListener(listener);
    }


    private static final class ListenerBroadcaster implements HttpListener {
        /**
         * Copy-on-write lets listeners be added or removed while an event is being delivered; each
         * delivery iterates over a snapshot.
         */
        private final List<HttpListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(HttpListener listener) {
            listeners.add(listener);
        }

        @Override public void onRequest(String tag, HttpRequest request) {
            for (HttpListener listener : listeners) {
                listener.onRequest(tag, request);
            }
        }

        @Override public void onResponse(String tag, HttpResponse response) {
            for (HttpListener listener : listeners) {
                listener.onResponse(tag, response);
            }
        }

        public void removeListener(HttpListener listener) {
            listeners.remove(listener);
        }
    }
}
