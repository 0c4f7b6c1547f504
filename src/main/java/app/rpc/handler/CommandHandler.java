/*
 * Handles one request's data for a channel, reporting through the callback.
 */
package app.rpc.handler;

import app.session.SessionException;

public interface CommandHandler<T>  {

    void handle(int channelId, T data, CommandCallback callback) throws SessionException;
}
