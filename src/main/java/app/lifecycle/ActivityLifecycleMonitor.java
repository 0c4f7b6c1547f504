/*
 * Process-wide singleton that passes each activity lifecycle notification to every registered
 * listener, with a weak reference to the activity, unless it repeats the last event recorded for
 * that activity. The last event per activity lives in lastEvents, is checked and updated under the
 * instance lock in dispatchEvent, and is dropped after ON_DESTROY. Listeners sit in a
 * copy-on-write set, so one can be added while an event is being delivered.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Singleton for monitoring lifecycle of the activities (creation, destruction, etc.)
 */
public final class ActivityLifecycleMonitor {

  private final ListenerDispatcher dispatcher = new ListenerDispatcher();

  /**
   * Keyed by the activity's hashCode, so the map keeps no reference to the activity itself.
   */
  private final LinkedHashMap<Integer, ActivityEvent> lastEvents =
      new LinkedHashMap<Integer, ActivityEvent>();

  public static ActivityLifecycleMonitor getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private boolean hasStateChanged(Activity activity, ActivityEvent event) {
    // A new activity has no entry and get returns null, so its first event always dispatches; a
    // second notifyResume right after ON_RESUME returns false.
    return lastEvents.get(activity.hashCode()) != event;
  }

  /**
   * Synchronized so the check and the put act as one step; listeners run while the lock is held,
   * and an exception from any of them skips the put.
   */
  private synchronized boolean dispatchEvent(Activity activity, ActivityEvent event,
                                             Object... args) {
    if (hasStateChanged(activity, event)) {
      dispatcher.onLifecycleEvent(new WeakReference<>(activity), event, args);
      lastEvents.put(activity.hashCode(), event);
      return true;
    }

    // already dispatched this state, do nothing
    return false;
  }

  public void notifyDestroy(Activity activity) {
    dispatchEvent(activity, ActivityEvent.ON_DESTROY);
    // Removing the entry keeps the map from growing with destroyed activities.
    lastEvents.remove(activity.hashCode());
  }

  public void notifyCreate(Activity activity, Bundle savedInstanceState) {
    // savedInstanceState reaches listeners as args[0]; the other events pass an empty args array.
    dispatchEvent(activity, ActivityEvent.ON_CREATE, savedInstanceState);
  }

  public void addListener(Listener listener) {
    dispatcher.addListener(listener);
  }

  public void notifyPause(Activity activity) {
    dispatchEvent(activity, ActivityEvent.ON_PAUSE);
  }

  public void notifyStop(Activity activity) {
    dispatchEvent(activity, ActivityEvent.ON_STOP);
  }

  public void notifyResume(Activity activity) {
    dispatchEvent(activity, ActivityEvent.ON_RESUME);
  }

  public void notifyStart(Activity activity) {
    dispatchEvent(activity, ActivityEvent.ON_START);
  }

  /**
   * Listener for Activity lifecycle events
   */
  public interface Listener {

    /**
     * This callback is dispatched on each activity lifecycle event
     *
     * @param activityRef {@link WeakReference} to the activity.
     * @param event       is an instances of {@link ActivityEvent} and represent which event invoked
     * @param args        additional data from the lifecycle event
     */
    void onLifecycleEvent(WeakReference<Activity> activityRef, ActivityEvent event, Object... args);

  }

  private static final class SingletonHolder {
    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();
  }

  private static final class ListenerDispatcher implements Listener {

    /**
     * A listener already present is not added twice, and iteration runs over a snapshot, so a
     * listener added mid-dispatch first sees the next event.
     */
    private final Collection<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    private void addListener(Listener callback) {
      listeners.add(callback);
    }

    @Override
    public void onLifecycleEvent(WeakReference<Activity> delegateRef, ActivityEvent event,
                                 Object... args) {
      for (Listener listener : listeners) {
        listener.onLifecycleEvent(delegateRef, event, args);
      }
    }

  }

}
