/*
 * Turns annotated event objects into timestamped Message.Event instances and hands each one to a
 * MessageListener.
 */
package com.cyrarix.sdk.core.message;

import java.util.Locale;

import app.socket.MessageListener;
import org.msgpack.core.Preconditions;

public class EventPublisher {

    public static void requireEventAnnotation(Class eventClass) {
        Preconditions.checkArgument(eventClass.isAnnotationPresent(MonitorEvent.class),
                "%s should be annotated by %s", eventClass, MonitorEvent.class);
    }

    private final MessageListener eventBus;

    public EventPublisher(MessageListener eventBus) {
        this.eventBus = eventBus;
    }

    public void publish(String monitorId, Object payload, int ... channelIds) {
        Preconditions.checkNotNull(monitorId, "Monitor id must be not null");
        Preconditions.checkNotNull(payload, "Event must be not null");
        requireEventAnnotation(payload.getClass());

        MonitorEvent annotation = payload.getClass().getAnnotation(MonitorEvent.class);
        // Joins the monitor id and the annotation value with a dot; for example, monitor id
        // "battery" and value "level" give "battery.level".
        String eventId = String.format(Locale.US, "%s.%s", monitorId, annotation.value());
        // The timestamp is taken at publish time, in milliseconds since the epoch.
        long timestamp = System.currentTimeMillis();

        eventBus.onMessage(new Message.Event(eventId, payload, timestamp));
    }

}
