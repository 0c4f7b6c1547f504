package f.a.b.n.a.logparse;

import static org.junit.Assert.assertEquals;

import app.logs.model.LogEvent;
import app.logs.model.LogEventLevel;
import app.logs.model.LogSourceType;

import java.util.Calendar;

import org.junit.Test;

public class LogParserTest {

    /**
     * Every event gets source SYSTEM and zone "UTC" from this callback.
     */
    private final LogParser parser = new LogParser((time, level, pid, tag, message) ->
            new LogEvent(time, level, LogSourceType.SYSTEM, "UTC", pid, tag, message));

    @Test
    public void parsesLogcatThreadtimeLines() {
        // The message holds what the header has too: a number pair, a one-letter word, a colon.
        LogEvent event = parser.parse(
                "03-07 14:05:09.123  4321  4330 W Camera: preview 640 480, 3 of 5 frames dropped: slow surface");
        // Only the letter after the tids gives the level, and the tag ends at its first colon. The
        // later colon stays in the message.
        assertEquals(LogEventLevel.WARN, event.level);
        assertEquals("Camera", event.tag);
        // The first number is the pid. The second (the tid) is not kept here.
        assertEquals(Integer.valueOf(4321), event.processId);
        assertEquals("preview 640 480, 3 of 5 frames dropped: slow surface", event.message);
        // The line has no year, so only month, day and time are checked, read in the default zone.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(event.date);
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(7, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, date.get(Calendar.HOUR_OF_DAY));
        assertEquals(9, date.get(Calendar.SECOND));
        assertEquals(123, date.get(Calendar.MILLISECOND));

        // A line it cannot read is kept whole as the message.
        assertEquals("--------- beginning of main", parser.parse("--------- beginning of main").message);
    }

    @Test
    public void readsThePidOfAPidDashTidPair() {
        // In this form the pid comes before the dash and still gives 4321.
        LogEvent event = parser.parse("03-07 14:05:09.123 4321-4330/app.sdk W/Camera: frame dropped");
        assertEquals(Integer.valueOf(4321), event.processId);
    }
}
