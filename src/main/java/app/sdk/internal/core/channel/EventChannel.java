package app.sdk.internal.core.channel;

import com.cyrarix.sdk.core.message.EventPublisher;

/**
 * A plugin's way to the session's events, one per plugin.
 */
public final class EventChannel {

    private final EventPublisher publisher;

    public EventChannel(EventPublisher publisher) {
        // Keeps the publisher as given; a null one is not rejected here.
        this.publisher = publisher;
    }
}
