/*
 * Base for handlers that answer each request with a freshly produced value; the request itself is
 * only checked for null.
 */
package app.environment;

import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;

public abstract class EnvironmentRequestHandler<T, R> implements RequestHandler<T, R> {

    public abstract R produce();

    @Override
    public void handle(int requestId, T request, Responder<R> responder) {
        if (request == null) {
            throw new IllegalArgumentException("CyraRix: request can't be null");
        }

        if (responder == null) {
            throw new IllegalArgumentException("CyraRix: responder can't be null");
        }

        try {
            responder.respond(produce());
        } catch (Throwable e) {
            // Failures are reported as an error message rather than through fail, so only
            // getMessage reaches the client, and that can be null.
            responder.error(e.getMessage());
        }
    }
}
