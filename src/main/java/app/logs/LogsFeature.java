/*
 * Monitor feature that streams device logcat output and the app's own LogFacade calls as LogEvent
 * messages. start adds one session whose reader has default parameters, meaning every tag at
 * VERBOSE. onStart installs PlatformLogger as the facade delegate and starts or restarts each
 * session reader. onStop clears the delegate and stops the readers. Logcat lines become SYSTEM
 * events through LogEventFactory and may be dropped by the transformer. Facade writes become USER
 * events carrying this process's pid and are sent directly.
 */
package app.logs;

import android.util.Log;
import app.commands.CommandExecutor;
import app.commands.CommandRegistry;
import app.commands.CommandResponder;
import app.logs.command.SendTestLogCommand;
import app.logs.command.ValidateLogcatCommand;
import app.logs.model.LogEvent;
import app.logs.model.LogEventLevel;
import app.logs.model.LogParameters;
import app.logs.model.LogSourceType;
import app.sdk.Monitor;
import app.util.Logger;
import f.a.b.n.a.logparse.LogParser;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class LogsFeature extends Monitor {

    /**
     * Default transformer returns each event unchanged, so nothing is dropped.
     */
    private static final LogEventTransformer IDENTITY_TRANSFORMER = new LogEventTransformer() {
        @Override
        public LogEvent transform(LogEvent event) {
            return event;
        }
    };
    /**
     * Read once at construction, so every event carries this zone's ID even if the default zone
     * changes later.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    private final PlatformLogger platformLogger = new PlatformLogger();

    private final LogEventFactory eventFactory = new LogEventFactory();

    private final LogEventTransformer transformer;
    /**
     * Each call to start appends one more session, and every session is started in onStart.
     */
    private final List<LogSession> sessions;

    public LogsFeature() {
        this(IDENTITY_TRANSFORMER);
    }

    public LogsFeature(LogEventTransformer transformer) {
        this.transformer = transformer;
        sessions = new LinkedList<>();
    }

    @Override
    protected void onAttach(CommandRegistry registry) {
        registry.register(SendTestLogCommand.class, new CommandExecutor<Void, SendTestLogCommand>() {
            @Override
            public void execute(SendTestLogCommand command, CommandResponder<Void> responder) {
                // The optional message may be null when the caller leaves it out.
                Logger.info(command.message);
                responder.sendEmpty();
            }
        });
        registry.register(ValidateLogcatCommand.class, new CommandExecutor<String, ValidateLogcatCommand>() {
            @Override
            public void execute(ValidateLogcatCommand command, CommandResponder<String> responder) {
                LogParameters parameters = new LogParameters();
                // A reader used only for this check, separate from the feature's sessions.
                final LogcatReader reader = new LogcatReader(parameters, eventFactory);
                // A one-element array gives the anonymous listener a flag it can change. The first
                // event or error answers the command and stops the reader, and later callbacks are
                // ignored.
                final boolean[] done = {false};
                try {
                    reader.start(new LogcatReader.LogcatListener() {
                        @Override
                        public void onEvent(LogEvent event) {
                            if (!done[0]) {
                                responder.send("Log event received");
                                reader.stop();
                                done[0] = true;
                            }
                        }

                        @Override
                        public void onMessage(String message) {
                            if (!done[0]) {
                                responder.sendError(message);
                                reader.stop();
                                done[0] = true;
                            }
                        }
                    });
                    // Writes a line so the reader has something to receive
                    Logger.info("DEBUG");
                } catch (Throwable e) {
                    // Failures while starting logcat, such as an IOException, are returned as an
                    // exception response.
                    responder.sendException(e);
                }
            }
        });
    }

    @Override
    public String getId() {
        return "logs";
    }

    @Override
    protected void start() {
        // No pid, tag or message filter, at VERBOSE level.
        LogParameters parameters = new LogParameters();
        LogcatReader reader = new LogcatReader(parameters, eventFactory);
        LogSession session = new LogSession(reader);
        sessions.add(session);
    }

    @Override
    public void onStart() {
        // The delegate is installed before the readers start, so facade writes made during startup
        // are already forwarded.
        LogFacade.setDelegate(platformLogger);
        for (LogSession session : sessions) {
            try {
                LogcatReader reader = session.reader;
                // A reader started in an earlier onStart is stopped and relaunched with its
                // original listener instead of getting a new one.
                if (reader.isRunning()) {
                    reader.restart();
                } else {
                    reader.start(new LogsListener());
                }
            } catch (IOException e) {
                // A failing session is reported and logged, and the loop goes on to the next
                // session.
                sendException(e);
                Logger.error(e);
            }
        }
    }

    @Override
    public void onStop() {
        // Facade writes are dropped from here until the next onStart.
        LogFacade.reset();
        for (LogSession session : sessions) {
            session.reader.stop();
        }
    }

    public interface LogEventTransformer {
        LogEvent transform(LogEvent event);
    }

    private final class LogsListener implements LogcatReader.LogcatListener {
        @Override
        public void onEvent(LogEvent event) {
            // A null result from the transformer drops the event
            LogEvent transformed = transformer.transform(event);
            if (transformed != null) {
                sendEvent(transformed);
            }
        }

        @Override
        public void onMessage(String message) {
            sendError(message);
        }
    }

    private final class LogEventFactory implements LogParser.EntryFactory {

        @Override
        public LogEvent create(long date, LogEventLevel level, Integer pid, String tag, String message) {
            // The date, level, pid and tag come from the parsed logcat line; the source is always
            // SYSTEM.
            return new LogEvent(
                    date,
                    level,
                    LogSourceType.SYSTEM,
                    timeZone.getID(),
                    pid,
                    tag,
                    message
            );
        }
    }

    private final class PlatformLogger implements LogFacade.LogWriter {

        /**
         * Maps Android priority constants to event levels, and any unknown value falls back to
         * VERBOSE; for example, Log.ASSERT gives ASSERT and 0 gives VERBOSE.
         */
        private LogEventLevel toLevel(int level) {
            switch (level) {
                case Log.ASSERT:
                    return LogEventLevel.ASSERT;

                case Log.ERROR:
                    return LogEventLevel.ERROR;

                case Log.WARN:
                    return LogEventLevel.WARN;

                case Log.INFO:
                    return LogEventLevel.INFO;

                case Log.DEBUG:
                    return LogEventLevel.DEBUG;

                default:
                case Log.VERBOSE:
                    return LogEventLevel.VERBOSE;
            }
        }

        @Override
        public void write(int priority, String tag, String message, Throwable t) {
            if (t != null) {
                // The full stack trace is appended after a newline, so one event holds both the
                // message and the trace.
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                message += "\n" + sw;
            }
            sendEvent(new LogEvent(
                    System.currentTimeMillis(),
                    toLevel(priority),
                    LogSourceType.USER,
                    timeZone.getID(),
                    android.os.Process.myPid(),
                    tag,
                    message
            ));
        }
    }

    /**
     * Holds one reader, and onStart and onStop act on it.
     */
    private static final class LogSession {

        private final LogcatReader reader;

        private LogSession(LogcatReader reader) {
            this.reader = reader;
        }
    }
}
