/*
 * Thin pass-through from the event pipeline to EventsDbHelper; every call goes straight to the
 * helper, and hasEvents and getStorageInfo are both built on the same row count.
 */
package app.events.db;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EventsRepository {
    private final EventsDbHelper dbHelper;

    public EventsRepository(EventsDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void clearEvents() {
        dbHelper.clearEvents();
    }

    public void saveEvent(StoredEvent event) {
        dbHelper.saveEvent(event);
    }

    public void assignSession(int id) {
        dbHelper.assignSession(id);
    }

    public List<StoredEvent> fetchEvents(int sessionId) {
        return dbHelper.fetchEvents(sessionId);
    }

    public boolean hasEvents() {
        return dbHelper.countEvents() > 0;
    }

    /**
     * How many event batches wait to be sent, told to the server when a session starts.
     */
    public Map<String, Long> getStorageInfo() {
        // The value counts stored rows, one per saved packet, under the key storedBatches.
        return Collections.singletonMap("storedBatches", dbHelper.countEvents());
    }
}
