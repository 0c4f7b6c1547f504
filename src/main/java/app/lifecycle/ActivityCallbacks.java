/*
 * Bridges Android's activity lifecycle callbacks to the ActivityLifecycleMonitor singleton, one
 * notify call per callback, where repeats are filtered out and listeners are told. It receives
 * nothing until it is registered on the Application.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    ActivityLifecycleMonitor.getInstance().notifyCreate(activity, savedInstanceState);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    ActivityLifecycleMonitor.getInstance().notifyDestroy(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    ActivityLifecycleMonitor.getInstance().notifyPause(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    ActivityLifecycleMonitor.getInstance().notifyResume(activity);
  }

  /**
   * ActivityEvent has no save-state value, so this callback is not forwarded.
   */
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    ActivityLifecycleMonitor.getInstance().notifyStart(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    ActivityLifecycleMonitor.getInstance().notifyStop(activity);
  }
}
