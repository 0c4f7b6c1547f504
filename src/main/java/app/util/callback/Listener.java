package app.util.callback;

/**
 * A single method, so a lambda can serve as a listener.
 */
public interface Listener<T> {

    void onEvent(T event);
}
