package app.util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    private final String threadName;

    public NamedThreadFactory(String name) {
        // A name without the "cyrarix" prefix throws IllegalArgumentException, and a null name
        // throws NullPointerException.
        if (!name.startsWith("cyrarix")) {
            throw new IllegalArgumentException("Thread name should have 'cyrarix' prefix");
        }
        this.threadName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Every thread from one factory gets the same name.
        Thread thread = new Thread(r, this.threadName);
        thread.setDaemon(true); // create daemon threads that do not prevent the JVM from shutting down
        return thread;
    }
}
