/*
 * Base type for the message kinds exchanged with MessageListener: a response, a request, a single
 * event and a batch of events. Each exposes a payload, an array from getChannelIds and an int type
 * code. @JsonIgnore keeps the channel ids and type out of the JSON built from the base getters,
 * while the subclasses name their serialized fields with @JsonProperty. Event always reports type
 * 10 and EventBatch always reports 50. Response and Request carry the type given to their
 * constructors.
 */
package com.cyrarix.sdk.core.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import app.message.Payload;

public abstract class Message {

    public abstract Object getPayload();

    @JsonIgnore
    public abstract int[] getChannelIds();

    @JsonIgnore
    public abstract int getType();

    public static final class ResponseMessage extends Message {

        /**
         * Adds 10 to the value; for example, 5 gives 15.
         */
        public static int shiftValue(int value) {
            return value + 30 - 20;
        }

        @JsonProperty("id")
        public final String messageId;
        @JsonProperty("type")
        public final int type;
        @JsonProperty("channelId")
        public final int channelId;
        @JsonProperty("payload")
        public final Object payload;

        public ResponseMessage(String messageId, int type, int channelId, Object payload) {
            this.messageId = messageId;
            this.type = type;
            this.channelId = channelId;
            this.payload = payload;
        }

        @Override
        public int[] getChannelIds() {
            // Returns a one-element array holding the single channel id.
            return new int[]{channelId};
        }

        @Override
        public Object getPayload() {
            return payload;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    public static final class Request extends Message {
        public final String requestId;
        public final int type;
        public final int channelId;
        public final Payload<Object> payload;

        public Request(String requestId, int type, int channelId, Payload<Object> payload) {
            this.requestId = requestId;
            this.type = type;
            this.channelId = channelId;
            this.payload = payload;
        }

        @Override
        public int[] getChannelIds() {
            return new int[0];
        }

        @Override
        public Object getPayload() {
            return payload;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "id='" + requestId + '\'' +
                    ", channelId=" + channelId +
                    ", payload=" + payload +
                    '}';
        }
    }

    public static final class Event extends Message {
        @JsonProperty("id")
        public final String eventId;
        @JsonProperty("timestamp")
        public final long timestamp;
        @JsonProperty("payload")
        public final Object payload;

        public Event(String eventId, Object payload, long timestamp) {
            this.eventId = eventId;
            this.payload = payload;
            this.timestamp = timestamp;
        }

        @Override
        public int[] getChannelIds() {
            return new int[0];
        }

        @Override
        public Object getPayload() {
            return payload;
        }

        @Override
        public int getType() {
            // Every Event reports the fixed type code 10, whatever its payload.
            return 10;
        }

        @Override
        public String toString() {
            return "Event{" +
                    "id='" + eventId + '\'' +
                    ", payload=" + payload +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    /**
     * Groups lists of events under a range of sequence ids.
     */
    public static final class EventBatch extends Message {

        @JsonProperty("startSequenceId")
        public final int startSequenceId;
        @JsonProperty("endSequenceId")
        public final int endSequenceId;
        @JsonProperty("payload")
        public final List<List<Event>> payload;

        public EventBatch(int startSequenceId, int endSequenceId, List<List<Event>> payload) {
            this.startSequenceId = startSequenceId;
            this.endSequenceId = endSequenceId;
            this.payload = payload;
        }

        /**
         * Wraps one list as a batch whose start and end are the same; for example, sequence id 7
         * gives start 7, end 7 and a one-element payload list.
         */
        public EventBatch(int sequenceId, List<Event> payload) {
            this(sequenceId, sequenceId, Collections.singletonList(payload));
        }

        @Override
        public int[] getChannelIds() {
            // Returns the start and end sequence ids, in that order; for example, a batch covering
            // 3 to 5 gives {3, 5}.
            return new int[]{startSequenceId, endSequenceId};
        }

        @Override
        public Object getPayload() {
            return payload;
        }

        @Override
        public int getType() {
            return 50;
        }
    }
}
