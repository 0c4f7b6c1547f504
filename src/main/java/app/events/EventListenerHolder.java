package app.events;

import app.events.model.CustomEvent;
import app.util.callback.Listener;

/**
 * Process-wide slot for the single active listener; a later setListener replaces the previous one.
 */
public final class EventListenerHolder {
    private static final EventListenerHolder INSTANCE = new EventListenerHolder();

    private volatile Listener<CustomEvent> listener;

    private EventListenerHolder() {
    }

    /**
     * Package-private so only the plugin can install or clear the listener; null means no
     * listener.
     */
    static void setListener(Listener<CustomEvent> listener) {
        INSTANCE.listener = listener;
    }

    /**
     * Hands an app's custom event to the plugin while it runs; otherwise the event is dropped.
     */
    public static void sendEvent(CustomEvent event) {
        Listener<CustomEvent> current = INSTANCE.listener;
        if (current != null) {
            current.onEvent(event);
        }
    }
}
