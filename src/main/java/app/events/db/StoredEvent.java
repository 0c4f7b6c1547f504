/*
 * Field-only holder for one stored packet row, built by callers before saveEvent and rebuilt from
 * cursor columns by fetchEvents.
 */
package app.events.db;

@SuppressWarnings("WeakerAccess")
public final class StoredEvent {
    public final int startSequenceId;
    public final int endSequenceId;
    public final int sessionId;
    public final long realSize;
    public final byte compressionType;
    /**
     * The array reference is kept as given, and its length is what fetchEvents adds toward its 1
     * MiB cap.
     */
    public final byte[] packet;

    public StoredEvent(int startSequenceId,
                       int endSequenceId,
                       int sessionId,
                       long realSize,
                       byte compressionType,
                       byte[] packet) {
        this.startSequenceId = startSequenceId;
        this.endSequenceId = endSequenceId;
        this.sessionId = sessionId;
        this.realSize = realSize;
        this.compressionType = compressionType;
        this.packet = packet;
    }
}
