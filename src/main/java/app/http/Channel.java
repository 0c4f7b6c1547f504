/*
 * Named reporting point that forwards each request or response, tagged with its name, to a single
 * listener. Reports are dropped while no listener is set, and instances come only from create.
 */
package app.http;

/**
 * Channel is used as a container to report requests and responses.
 * <code>
 * final Channel channel = HttpChannels.channelFor("TAG");
 * </code>
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public final class Channel {
    private final String name;
    private HttpListener listener;

    private Channel(String n) {
        name = n;
    }

    public static Channel create(String n) {
        return new Channel(n);
    }

    /**
     * Provides information about the request.
     */
    public void sendRequest(HttpRequest r) {
        if (listener != null) {
            listener.onRequest(name, r);
        }
    }

    /**
     * Provides information about the response.
     */
    public void sendResponse(HttpResponse r) {
        if (listener != null) {
            listener.onResponse(name, r);
        }
    }

    // Package-private, so only this package wires the listener; HttpChannels sets its broadcaster
    // here right after create.
    void setListener(HttpListener listener) {
        this.listener = listener;
    }

    // Equality covers both name and listener, so two channels with one name but different
    // listeners are unequal; hashCode mixes the same two fields.
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        if (name != null ? !name.equals(channel.name) : channel.name != null) return false;
        return listener != null ? listener.equals(channel.listener) : channel.listener == null;
    }

    @Override public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        return result;
    }
}
