/*
 * Base for watchers that report preference files being added or removed to a single
 * ChangeListener, which should be set before start().
 */
package app.prefs.store;

public abstract class ChangeWatcher {

    protected ChangeListener listener;

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void stop();

    public interface ChangeListener {
        void onFileAdded(String fileName);

        void onFileRemoved(String fileName);
    }
}
