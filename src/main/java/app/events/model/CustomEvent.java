package app.events.model;

import java.util.Map;

/**
 * Contract for app-defined events; its three values are copied into UserEvent.
 */
public interface CustomEvent {
    Map<String, Object> getPayload();
    String getCategory();
    String getName();
}
