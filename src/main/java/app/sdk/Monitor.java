package app.sdk;

import android.content.Context;

import app.cache.CacheStorage;
import app.commands.CommandRegistry;
import app.debug.sdk.core.polling.Collector;
import app.message.ErrorEvent;
import app.rpc.handler.CommandHandler;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.RequestRouter;
import app.sdk.internal.core.channel.EventChannel;
import app.util.Logger;
import app.util.NamedThreadFactory;

import com.cyrarix.sdk.core.message.EventPublisher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base of every plugin. SessionManager calls init once, then start and onStart; onStop and onStart
 * follow the session going down and up again. Events go out under the plugin's id.
 */
public abstract class Monitor {

    /**
     * One sampling per event class; starting the same class again replaces its sampling.
     */
    private final Map<Class<?>, ScheduledFuture<?>> samplings = new HashMap<>();
    private Context context;
    private RequestRouter router;
    private EventPublisher publisher;
    private CacheStorage storage;
    /**
     * Created on the first sampling; one thread, so all of a plugin's samplings run one after
     * another.
     */
    private ScheduledExecutorService sampler;

    public abstract String getId();

    /**
     * Keeps what the plugin needs, then lets it register its handlers in onAttach().
     */
    protected void init(Context context, RequestRouter router, EventPublisher publisher,
                        EventChannel channel, CacheStorage storage) {
        this.context = context;
        this.router = router;
        this.publisher = publisher;
        this.storage = storage;
        // Runs after the fields are set, so handlers registered in onAttach() already have a
        // router.
        onAttach();
    }

    protected void start() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onAttach() {
    }

    /**
     * Called once by the SDK's start with the registry that the commands plugin serves.
     */
    protected void onAttach(CommandRegistry registry) {
    }

    protected Context getContext() {
        return context;
    }

    protected CacheStorage getStorage() {
        return storage;
    }

    /**
     * Valid only after init; before it the router is null.
     */
    protected <T, R> void registerRequestHandler(Class<T> requestClass, RequestHandler<T, R> handler) {
        router.register(requestClass, handler);
    }

    protected <T> void registerRequestCallback(Class<T> requestClass, CommandHandler<T> handler) {
        router.register(requestClass, handler);
    }

    protected void sendEvent(Object event) {
        // Every event goes out under this plugin's id.
        publisher.publish(getId(), event);
    }

    protected void sendError(String message) {
        sendEvent(new ErrorEvent(message));
    }

    protected void sendException(Throwable throwable) {
        // String.valueOf gives the class name and message, or "null" for a null throwable.
        sendError(String.valueOf(throwable));
    }

    /**
     * Publishes what the collector gives every periodMs until stopSampling for the same type. A
     * failed collection is logged and the next one still runs.
     */
    protected synchronized <T> void startSampling(Class<T> eventClass, final Collector<T> collector, long periodMs) {
        // Cancels an earlier sampling of the same class first, so restarting never runs two at
        // once.
        stopSampling(eventClass);
        if (sampler == null) {
            sampler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("cyrarix." + getId()));
        }
        // Fixed rate: the first collection comes one period after the start, not at once.
        samplings.put(eventClass, sampler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // An exception escaping the task would stop every later run of it, so all are
                // caught here.
                try {
                    sendEvent(collector.collect());
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS));
    }

    protected synchronized void stopSampling(Class<?> eventClass) {
        ScheduledFuture<?> sampling = samplings.remove(eventClass);
        if (sampling != null) {
            // false lets a collection already running finish; later ones do not start.
            sampling.cancel(false);
        }
    }
}
