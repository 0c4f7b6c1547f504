package app.events;

import app.sdk.Monitor;
import app.events.message.UserEvent;
import app.events.model.CustomEvent;
import app.util.callback.Listener;

/**
 * Forwards app-reported custom events to the session only while the plugin is running.
 */
public class CustomEventsPlugin extends Monitor {
    private Listener<CustomEvent> listener = new Listener<CustomEvent>() {
        @Override
        public void onEvent(CustomEvent event) {
            publishEvent(event);
        }
    };

    private void publishEvent(CustomEvent event) {
        sendEvent(new UserEvent(event.getName(), event.getCategory(), event.getPayload()));
    }

    @Override
    public String getId() {
        return "custom-events";
    }

    @Override
    protected void start() {
    }

    /**
     * The listener is installed after the base start so events arriving immediately can be sent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventListenerHolder.setListener(listener);
    }

    @Override
    protected void onStop() {
        // Clearing the holder stops further forwarding once the session stops.
        super.onStop();
        EventListenerHolder.setListener(null);
    }
}
