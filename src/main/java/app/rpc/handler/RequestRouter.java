/*
 * Registers handlers per message class and sends each incoming request to its handler.
 */
package app.rpc.handler;

import com.cyrarix.sdk.core.message.Message;

public interface RequestRouter {

    void dispatch(Message.Request request);

    <T, R> void register(Class<T> messageClass, RequestHandler<T, R> requestHandler);

    <T> void register(Class<T> messageClass, CommandHandler<T> commandHandler);
}
