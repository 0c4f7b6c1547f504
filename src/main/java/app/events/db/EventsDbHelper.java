/*
 * Keeps outgoing event packets in a single SQLite table until they are sent. Packets are inserted
 * one at a time by saveEvent, tied to the current session by assignSession, and drained by
 * fetchEvents in ascending startSequenceId batches; fetchEvents deletes what it returns.
 * countEvents backs the repository's emptiness check and stored-batch count, and clearEvents
 * empties the table outright. Schema creation and the version-1 upgrade share createTable, so both
 * produce the same columns.
 */
package app.events.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class EventsDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cyrarix-events";
    /**
     * Raising this makes onUpgrade run on existing installs; only an old version of 1 triggers the
     * drop and rebuild there.
     */
    private static final int DB_VERSION = 2;
    private static final String TABLE_PACKETS = "packets";
    private static final String COLUMN_START_SEQUENCE_ID = "startSequenceId";
    private static final String COLUMN_END_SEQUENCE_ID = "endSequenceId";
    private static final String COLUMN_CREATED_AT = "createdAt";
    private static final String COLUMN_SESSION_ID = "sessionId";
    private static final String COLUMN_REAL_SIZE = "realSize";
    private static final String COLUMN_COMPRESSION_TYPE = "compressionType";
    private static final String COLUMN_PACKET = "packet";

    /**
     * IF NOT EXISTS makes the call harmless when the table is already present.
     */
    private void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PACKETS + "(" +
                COLUMN_START_SEQUENCE_ID + " INTEGER, " +
                COLUMN_END_SEQUENCE_ID + " INTEGER, " +
                COLUMN_CREATED_AT + " INTEGER, " +
                COLUMN_SESSION_ID + " INTEGER, " +
                COLUMN_REAL_SIZE + " INTEGER, " +
                COLUMN_COMPRESSION_TYPE + " INTEGER, " +
                COLUMN_PACKET + " BLOB" +
                ")"
        );
    }


    public EventsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public long countEvents() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_PACKETS);
    }

    /**
     * The steps run in a fixed order: rows stored with sessionId 0 are first moved to the given
     * session, then every row of any other session is deleted, so reversing them would delete the
     * orphans. Example: rows in sessions 0, 5 and 7 with assignSession(7) leave only session 7
     * rows, including the former 0 rows.
     */
    public void assignSession(int sessionId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues data = new ContentValues();
        data.put(COLUMN_SESSION_ID, sessionId);
        int updatedRows = db.update(TABLE_PACKETS, data, COLUMN_SESSION_ID + " = ?",
                new String[]{String.valueOf(0)});
        Logger.debug("EventsDbHelper -- Associated %d orphan events with session-%d", updatedRows, sessionId);

        int deletedRows = db.delete(TABLE_PACKETS, COLUMN_SESSION_ID + " != ?",
                new String[]{String.valueOf(sessionId)});
        Logger.debug("EventsDbHelper -- Removed %d events from old sessions", deletedRows);
    }

    public void saveEvent(StoredEvent event) {
        Logger.debug("EventsDbHelper -- Write event: sequenceId %s sessionId %d", event.startSequenceId, event.sessionId);

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_START_SEQUENCE_ID, event.startSequenceId);
        initialValues.put(COLUMN_END_SEQUENCE_ID, event.endSequenceId);
        // createdAt is the insert time rather than a field of the event, and fetchEvents does not
        // read it back.
        initialValues.put(COLUMN_CREATED_AT, System.currentTimeMillis());
        initialValues.put(COLUMN_SESSION_ID, event.sessionId);
        initialValues.put(COLUMN_REAL_SIZE, event.realSize);
        initialValues.put(COLUMN_COMPRESSION_TYPE, event.compressionType);
        initialValues.put(COLUMN_PACKET, event.packet);

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_PACKETS, null, initialValues);
        // The helper's database is closed after each insert; the next getWritableDatabase call
        // reopens it.
        db.close();
    }

    @SuppressLint("DefaultLocale")
    public List<StoredEvent> fetchEvents(int sessionId) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            List<StoredEvent> result = new LinkedList<>();
            int totalSize = 0;
            db = getWritableDatabase();
            String[] columns = new String[]{
                    COLUMN_START_SEQUENCE_ID,
                    COLUMN_END_SEQUENCE_ID,
                    COLUMN_SESSION_ID,
                    COLUMN_REAL_SIZE,
                    COLUMN_COMPRESSION_TYPE,
                    COLUMN_PACKET
            };
            c = db.query(TABLE_PACKETS, columns, "sessionId=?", new String[]{Integer.toString(sessionId)}, null, null, COLUMN_START_SEQUENCE_ID, Integer.toString(100));
            // stop reading once about 1 MiB of packet data has been collected
            while (totalSize < 1048576 && c.moveToNext()) {
                // Indexes 0 to 5 follow the columns array. With 400 KiB packets the total runs
                // 409600, 819200, then 1228800, so the loop stops after three rows; the limit is
                // checked before each read, so the last row may overshoot it.
                StoredEvent e = new StoredEvent(c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3), (byte) c.getInt(4), c.getBlob(5));
                result.add(e);
                totalSize += e.packet.length;
            }
            Logger.debug("EventsDbHelper -- Fetched %d events from local db", result.size());
            if (!result.isEmpty()) {
                // Rows were read in ascending startSequenceId order, so deleting up to the last
                // returned id removes every returned row.
                int deleted = db.delete(TABLE_PACKETS,
                        COLUMN_START_SEQUENCE_ID + " <= ?",
                        new String[]{String.valueOf(result.get(result.size() - 1).startSequenceId)});
                Logger.debug("EventsDbHelper -- Deleted %d events from local db", deleted);
            }
            return result;
        } catch (Throwable e) {
            Logger.error(e);
            return Collections.emptyList();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void clearEvents() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            int deletedRows = db.delete(TABLE_PACKETS, null, null);
            Logger.debug("EventsDbHelper -- Dropped %d events from old sessions", deletedRows);
        } catch (Throwable ex) {
            Logger.debug("Handle error during clearing old events");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 rebuilds the table, discarding its stored packets; other
        // old versions keep their data as is.
        if (oldVersion == 1) {
            db.execSQL("drop table if exists packets");
            createTable(db);
        }
    }
}
