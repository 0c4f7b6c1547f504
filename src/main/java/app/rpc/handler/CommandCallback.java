/*
 * Outcome callbacks a handler uses to finish one request.
 */
package app.rpc.handler;

public interface CommandCallback {

    void complete();

    void fail(Throwable throwable);

    void error(String errorMessage);

}
