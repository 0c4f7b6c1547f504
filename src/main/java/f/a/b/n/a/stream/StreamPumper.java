package f.a.b.n.a.stream;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads a process's output on a background thread and passes each line to a listener.
 */
public class StreamPumper {
    private Thread thread;

    /**
     * Any failure, including a missing stream, goes to onError once; the reader is closed
     * afterwards either way.
     */
    private Runnable createReaderTask(final Process process, final LineListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;

                try {
                    final InputStream is = process.getInputStream();

                    if (is == null) {
                        throw new IOException();
                    }

                    reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
                    String line;
                    while ((line = reader.readLine()) != null && !Thread.currentThread().isInterrupted()) {
                        listener.onLine(line);
                    }
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        };
    }

    /**
     * Interrupting does not unblock readLine, but no line read after it is passed on; the thread
     * ends once the next line or the end of the stream arrives.
     */
    public void stop() {
        final Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Any previous reader is interrupted first and passes on no further lines, though one it is
     * delivering may still be in its listener when the new one starts.
     */
    public void start(final Process process, final LineListener listener) {
        stop();
        thread = new Thread(createReaderTask(process, listener));
        thread.start();
    }

    public interface LineListener {
        void onLine(String line);

        void onError(Throwable error);
    }
}
