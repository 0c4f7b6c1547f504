package app.events.db;

import java.util.List;

/**
 * Thin wrapper that passes every call straight to EventsDbHelper.
 */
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
}
