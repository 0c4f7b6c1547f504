package app.http;

/**
 * Callback to receive network events.
 */
@SuppressWarnings("UnusedDeclaration")
public interface HttpListener {
    /**
     * Called when request is started.
     */
    void onRequest(String tag, HttpRequest request);

    /**
     * Called when request is completed.
     *
     * @param tag      contains tag from used network channel.
     * @param response contains the response or error
     */
    void onResponse(String tag, HttpResponse response);
}
