/*
 * Builds a request router that sends responses to the given listener.
 */
package app.rpc.handler;

import app.socket.MessageListener;

public interface RouterFactory {

    RequestRouter createRouter(MessageListener messageListener);
}
