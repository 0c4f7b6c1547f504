/*
 * Typed handler variant whose responder can also send result data.
 */
package app.rpc.handler;

import app.session.SessionException;

public interface RequestHandler<T, R> {

    void handle(int channelId, T data, Responder<R> responder) throws SessionException;
}
