/*
 * Runs logcat as a child process whose arguments come from LogParameters. StreamPumper reads its
 * output line by line, LogParser turns each line into an event, and the event goes to a
 * LogcatListener. Pump errors reach the listener as onMessage text. start always stops any earlier
 * process first, and restart needs an earlier start because it reuses the stored listener.
 */
package app.logs;

import app.logs.model.LogEvent;
import app.logs.model.LogParameters;
import f.a.b.n.a.logparse.LogParser;
import f.a.b.n.a.stream.StreamPumper;
import org.msgpack.core.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class LogcatReader {

    private final StreamPumper outputReader;

    /**
     * Set by start and never cleared, so isRunning depends only on whether start was ever called.
     */
    private LogcatListener listener;
    private Process process;

    private LogParameters parameters;

    private final LogParser eventParser;

    /**
     * The factory decides which object LogParser builds from each parsed line.
     */
    LogcatReader(LogParameters parameters, LogParser.EntryFactory eventFactory) {
        Preconditions.checkNotNull(parameters, "parameters can't be null");
        this.parameters = parameters;
        this.outputReader = new StreamPumper();
        this.eventParser = new LogParser(eventFactory);
    }

    /**
     * Example: pid 42, tag "Net", level DEBUG gives "logcat --pid=42 CyraRix:S *:S Net:D".
     */
    private static Process createProcess(LogParameters parameters) throws IOException {
        // Arguments are added in a fixed order: optional pid, optional -e message filter, then
        // filter specs, where "tag:L" shows that tag at level L or higher.
        List<String> arguments = new ArrayList<>();
        arguments.add("logcat");
        if (parameters != null) {
            if (parameters.getProcessId() != null) {
                arguments.add("--pid=" + parameters.getProcessId());
            }
            if (parameters.getMessage() != null) {
                arguments.add("-e");
                arguments.add(parameters.getMessage());
            }
            // This one fixed tag is always silenced, whatever other filters are set.
            arguments.add("CyraRix:S");
            String filterTag;
            if (parameters.getTag() != null) {
                // Silence every other tag so only the requested one is shown
                arguments.add("*:S");
                filterTag = parameters.getTag();
            } else {
                // With no tag, the level applies to all tags; default parameters give "logcat
                // CyraRix:S *:V".
                filterTag = "*";
            }
            // LogLevel.toString yields one letter, so WARNING becomes "W".
            arguments.add(filterTag + ":" + parameters.getLevel());
        }
        return new ProcessBuilder().command(arguments).start();
    }

    void start(LogcatListener logListener) throws IOException {
        this.listener = logListener;

        // Stopping first means a second start never leaves an older process or pump still running.
        stop();

        this.process = createProcess(parameters);
        outputReader.start(process, new StreamPumper.LineListener() {
            @Override
            public void onLine(String line) {
                logListener.onEvent(eventParser.parse(line));
            }

            @Override
            public void onError(Throwable e) {
                // Pump failures are reported as text and never thrown to the caller of start.
                logListener.onMessage("Could not take logs data  " + e.getMessage());
            }
        });
    }

    /**
     * Stays true after stop, because stop leaves the listener in place.
     */
    boolean isRunning() {
        return listener != null;
    }

    void restart() throws IOException {
        Preconditions.checkState(isRunning(), "Process has not started yet");

        stop();
        // start stops again internally, so the extra stop here has no effect.
        start(listener);
    }

    void stop() {
        // The pump is stopped before the process is destroyed, and the field is nulled so repeated
        // stop calls skip the destroy.
        outputReader.stop();
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    interface LogcatListener {
        void onEvent(LogEvent event);
        void onMessage(String msg);
    }
}
