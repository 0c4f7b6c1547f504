/*
 * Callback that can also finish a request with typed data.
 */
package app.rpc.handler;

public interface Responder<R> extends CommandCallback {

    void respond(R data);
}
