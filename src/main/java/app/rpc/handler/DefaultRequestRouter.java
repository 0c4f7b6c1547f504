/*
 * Routes incoming requests to handlers on a thread pool of up to four threads. Handlers are stored
 * under the string the registry returns for each message class, and dispatch looks them up by the
 * request's requestId. Each handler gets a callback that turns complete, respond, fail or error
 * into a single response message, which carries the request's id and channel and goes to the
 * message listener. Typed RequestHandlers are wrapped so they fit the same CommandHandler map. A
 * request with no handler is logged and gets no response.
 */
package app.rpc.handler;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.message.Payload;
import app.message.Response;
import app.session.SessionException;
import app.socket.MessageListener;
import app.util.Logger;
import app.util.NamedThreadFactory;

import com.cyrarix.sdk.core.message.Message;
import com.cyrarix.sdk.core.message.RequestRegistry;

import org.msgpack.core.Preconditions;

public final class DefaultRequestRouter implements RequestRouter {

    /**
     * A concurrent map, so dispatch can look up handlers on any thread while registration runs.
     */
    final Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();
    final RequestRegistry requestRegistry;
    final MessageListener messageChannel;
    private final Executor executor;

    public DefaultRequestRouter(RequestRegistry requestRegistry, MessageListener messageChannel) {
        Preconditions.checkNotNull(requestRegistry, "requestRegistry must be not null");
        Preconditions.checkNotNull(messageChannel, "messageChannel must be not null");

        this.requestRegistry = requestRegistry;
        this.messageChannel = messageChannel;

        ThreadFactory threadFactory = new NamedThreadFactory("cyrarix.request-handler");
        // With no core threads and a SynchronousQueue, nothing is queued: each task needs an idle
        // or new thread, and a fifth request while four run makes execute throw
        // RejectedExecutionException out of dispatch under the default abort policy. Idle threads
        // end after 60 seconds.
        executor = new ThreadPoolExecutor(0, 4, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), threadFactory);
    }

    private static Message buildResponse(Message.Request request, Response response) {
        // The response id appends ".response" to the request id, so "ping" becomes
        // "ping.response".
        String msgId = String.format(Locale.US, "%s.response", request.requestId);
        return new Message.ResponseMessage(msgId, Message.ResponseMessage.shiftValue(request.type), request.channelId, response);
    }

    @Override
    public void dispatch(Message.Request request) {
        CommandHandler commandHandler = this.handlers.get(request.requestId);
        if (commandHandler == null) {
            Logger.debug("Handler for '%s' request not found", request.requestId);
            return;
        }

        Logger.debug("Request '%s' started", request.requestId);
        executor.execute(new RequestTask(this.messageChannel, commandHandler, request));
    }

    @Override
    public <T, R> void register(Class<T> messageClass, RequestHandler<T, R> requestHandler) {
        register(messageClass, new HandlerAdapter<>(requestHandler));
    }

    @Override
    public <T> void register(Class<T> messageClass, CommandHandler<T> commandHandler) {
        String requestType = requestRegistry.registerRequestType(messageClass);
        // Registering a second handler for a type already in the map fails this check, and the map
        // is left unchanged.
        Preconditions.checkState(!this.handlers.containsKey(requestType), "handler must not be already registered");
        this.handlers.put(requestType, commandHandler);
    }

    private static final class HandlerAdapter<T> implements CommandHandler<T> {

        private final RequestHandler<T, ?> handler;

        private HandlerAdapter(RequestHandler<T, ?> requestHandler) {
            this.handler = requestHandler;
        }

        @Override
        public void handle(int channelId, T data, CommandCallback callback) throws SessionException {
            // The cast holds because RequestTask always passes a Responder; the Responder's type
            // argument is not checked.
            this.handler.handle(channelId, data, (Responder) callback);
        }
    }

    private static final class RequestTask implements Runnable {

        /**
         * Timing starts when dispatch builds the task, so the logged duration includes the
         * hand-off to a pool thread.
         */
        private final long startTime = System.currentTimeMillis();
        private final MessageListener messageChannel;
        private final CommandHandler handler;
        private final Message.Request request;
        private final Payload payload;
        private final AtomicBoolean responded;

        private RequestTask(MessageListener messageChannel, CommandHandler commandHandler,
                            Message.Request request) {
            this.messageChannel = messageChannel;
            this.handler = commandHandler;
            this.request = request;
            this.payload = request.payload;
            this.responded = new AtomicBoolean(false);
        }

        private synchronized void sendResponse(boolean success, Object data, String errorMessage) {
            // Any second response from the same task throws, so a handler must call exactly one of
            // complete, respond, fail or error; synchronized keeps this check and the flag update
            // together.
            Preconditions.checkState(!this.responded.get(), "Request is already responded");

            long time = System.currentTimeMillis() - this.startTime;
            if (success) {
                Logger.debug("Request '%s' succeed in %d ms => %s", this.request.requestId, time, data);
            } else {
                Logger.debug("Request '%s' failed in %d ms => %s", this.request.requestId, time, errorMessage);
            }

            Message response = buildResponse(this.request, new Response(this.payload.getId(), success, data, errorMessage));
            this.messageChannel.onMessage(response);
            // The flag is set only after onMessage returns, so if the listener throws, the catch
            // blocks in run still see the request as unanswered and try an error response.
            this.responded.set(true);
        }

        @Override
        public void run() {
            CommandCallback callback = new Responder() {

                @Override
                public void complete() {
                    RequestTask.this.sendResponse(true, null, null);
                }

                @Override
                public void respond(Object data) {
                    RequestTask.this.sendResponse(true, data, null);
                }

                @Override
                public void fail(Throwable throwable) {
                    // Only the throwable's message is sent, and it may be null.
                    this.error(throwable.getMessage());
                }

                @Override
                public void error(String errorMessage) {
                    RequestTask.this.sendResponse(false, null, errorMessage);
                }
            };

            // A SessionException is reported as an error with its message. Any other throwable
            // goes through fail. If the handler already responded before throwing, no second
            // response is sent.
            try {
                this.handler.handle(this.request.channelId, this.payload.getData(), callback);
            } catch (SessionException e) {
                if (!this.responded.get()) {
                    callback.error(e.getMessage());
                }
            } catch (Throwable throwable) {
                if (!this.responded.get()) {
                    callback.fail(throwable);
                }
            }
        }

    }
}
