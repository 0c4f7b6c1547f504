package app.lifecycle;

/**
 * Activity lifecycle events dispatched by {@link ActivityLifecycleMonitor}.
 */
public enum ActivityEvent {
  /**
   * Declaration order follows the Android lifecycle.
   */
  ON_CREATE,
  ON_START,
  ON_RESUME,
  ON_PAUSE,
  ON_STOP,
  ON_DESTROY
}
