/*
 * Turns one logcat-style text line into a LogEvent. parse runs the static regexes through
 * matchGroup, which needs a whole-line match and yields a trimmed group or an empty string, to
 * pull out the date and time, the pid-tid pair, an optional /path token, the level letter, the tag
 * and the message. The date and time become a timestamp in the current year. The collected fields
 * go to the caller's EntryFactory, and a result with no tag gets the raw line as its message.
 */
package f.a.b.n.a.logparse;

import app.logs.model.LogEvent;
import app.logs.model.LogEventLevel;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParser {
    /**
     * Matches only lines that begin with MM-DD; for "03-14 10:22:33.456 ..." group 1 is "03-14".
     */
    private static Pattern datePattern = Pattern.compile("(\\d{2}-\\d{2})([\\s\\S]+)");
    private static Pattern timePattern = Pattern.compile("([\\s\\S]+?)(\\s+\\d{2}:\\d{2}:\\d{2}.\\d{3})([\\s\\S]+)");
    /**
     * Group 2 is the first whitespace-led pair of numbers joined by spaces or dashes, such as "
     * 1234  5678" or " 1234-5678".
     */
    private static Pattern processIdPattern = Pattern.compile("([\\s\\S]+?)(\\s+\\d+[\\s-]+\\d+)([\\s\\S]+)");
    /**
     * Group 3 is a non-space token that starts with "/" and follows the pid-tid pair directly, as
     * in "1234-5678/com.example.app".
     */
    private static Pattern tagPathPattern = Pattern.compile("([\\s\\S]+?)(\\s+\\d+[\\s-]+\\d+)(/\\S+]?)([\\s\\S]+)");
    /**
     * Group 3 is the level marker: whitespace, one non-space character, then "/" or a space, as in
     * " I/" or " I ".
     */
    private static Pattern tagPattern = Pattern.compile("([\\s\\S]+?)(\\s+\\d+[\\s-]+\\d+)(\\s+\\S[/\\s])([\\s\\S]+)");
    private static Pattern tagPathMessagePattern = Pattern.compile("([\\s\\S]+?)(\\s+\\d+[\\s-]+\\d+)(/\\S+]?)(\\s+\\S[/\\s])([\\s\\S]+)");
    /**
     * Used for lines that begin straight with the level marker, such as "I/Tag: msg".
     */
    private static Pattern headerPattern = Pattern.compile("(^[A-Z][/\\s])([\\s\\S]+)");
    private static Pattern headerMessagePattern = Pattern.compile("(^[A-Z][/\\s])(.*?):([\\s\\S]+)");
    private static Pattern tagMessagePattern = Pattern.compile("([\\s\\S]+?)(\\s+\\S[/\\s])(.*?):([\\s\\S]+)");

    private final EntryFactory entryFactory;

    public LogParser(EntryFactory entryFactory) {
        this.entryFactory = entryFactory;
    }

    /**
     * The Calendar starts at the current time, so the year and zone come from now. If either part
     * has the wrong shape, the current time is returned unchanged. For "03-14" and "10:22:33.456"
     * the result is March 14, 10:22:33.456 local time.
     */
    private long parseTimestamp(final String date, final String time) {
        final Calendar calendar = Calendar.getInstance();
        final String[] datePart = date.split("-");
        final String[] timePart = time.split("[:.]");

        if (!hasExpectedParts(datePart, timePart)) {
            return calendar.getTimeInMillis();
        }

        calendar.set(Calendar.MONTH, Integer.parseInt(datePart[0]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datePart[1]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePart[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timePart[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(timePart[2]));
        calendar.set(Calendar.MILLISECOND, Integer.parseInt(timePart[3]));

        return calendar.getTimeInMillis();
    }

    /**
     * matches() must cover the whole input, and every group in these patterns is required, so
     * callers test for "" rather than null.
     */
    private String matchGroup(final String input, final Pattern pattern, final int group) {
        final Matcher matcher = pattern.matcher(input);
        return matcher.matches() ? matcher.group(group).trim() : "";
    }

    private boolean isEmptyTag(final LogEvent event) {
        return event.tag == null || event.tag.isEmpty();
    }

    private boolean hasExpectedParts(final String[] datePart, final String[] timePart) {
        return datePart.length == 2 && timePart.length == 4;
    }

    /**
     * Constants are tried in declaration order with a prefix test, so "W" picks the first name
     * starting with W. An empty string matches the first declared constant, and null or no match
     * gives VERBOSE.
     */
    private LogEventLevel findLevel(final String level) {
        if (level != null) {
            for (final LogEventLevel eachLevel : LogEventLevel.values()) {
                if (eachLevel.name().startsWith(level)) {
                    return eachLevel;
                }
            }
        }
        return LogEventLevel.VERBOSE;
    }

    public LogEvent parse(final String input) {
        final String date = matchGroup(input, datePattern, 1);
        final String time = matchGroup(input, timePattern, 2);
        final long timestamp = parseTimestamp(date, time);

        final String pidTid = matchGroup(input, processIdPattern, 2);

        // A non-empty path token means the level marker comes after it, so the pattern and group
        // shift by one.
        final String tagPath = matchGroup(input, tagPathPattern, 3).replace("/", "");
        Pattern parser = tagPath.isEmpty() ? tagPattern : tagPathMessagePattern;
        int parserGroup = tagPath.isEmpty() ? 3 : 4;

        String tag = matchGroup(input, parser, parserGroup);

        // Lines without a pid-tid pair fall back to a level marker at the very start.
        if (tag.isEmpty()) {
            tag = matchGroup(input, headerPattern, 1);
        }

        // A lone letter came from a space-delimited marker such as "I ". Padding it lets the
        // startsWith test below accept "I Tag: ..." but not a line that merely starts with the
        // letter.
        if (tag.length() == 1) {
            tag += " ";
        }

        // "I/" and "I " both reduce to "I".
        final String levelStr = tag.trim().replace("/", "");

        // the message is whatever follows the "level/tag:" header
        String[] parts = input.split("(\\s+\\S[/\\s])(.*?):", 2);
        // The first split needs whitespace before the marker, so a line that begins with the
        // marker is split again with the start-anchored form.
        if (parts.length == 1) {
            parts = input.split("(^[A-Z][/\\s])(.*?):", 2);
        }

        String message = "";

        // The split stops at the first header, so colons in the message stay in it.
        if (parts.length == 2) {
            message = parts[1].trim();
        }

        // A doubled colon, as in "Tag:: x", leaves ": x" after the split.
        if (!message.isEmpty() && message.charAt(0) == ':') {
            message = message.substring(1).trim();
        }

        final LogEventLevel level = findLevel(levelStr);

        String tagName;
        // The header pattern is used when the line begins with the level marker; otherwise the tag
        // is read after the marker that follows the pid-tid pair.
        if (input.startsWith(tag)) {
            tagName = matchGroup(input, headerMessagePattern, 2);
        } else {
            tagName = matchGroup(input, tagMessagePattern, 3);
        }

        tagName = tagName.replace(":", "");

        Integer processId = null;
        if (!pidTid.isEmpty()) {
            // Only the first token, up to a space or dash, is used as the pid; the tid is ignored.
            final String[] pidTidParts = pidTid.split("[\\s-]+");
            try {
                // A pid too large for int throws here; the catch leaves processId null.
                processId = Integer.parseInt(pidTidParts[0]);
            } catch (Throwable e) {
                // do nothing
            }
        }
        final LogEvent entry = entryFactory.create(timestamp, level, processId, tagName, message);
        // If the factory produced no tag, the whole input line replaces the message, so lines that
        // do not fit the format keep their text.
        return isEmptyTag(entry) ? entry.withMessage(input) : entry;
    }

    /**
     * Lets the caller build the LogEvent; processId is null when no pid could be read.
     */
    public interface EntryFactory {
        LogEvent create(long time, LogEventLevel logLevel, Integer processId, String tag, String message);
    }
}
