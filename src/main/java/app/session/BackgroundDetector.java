/*
 * Tracks how many activities are started, from ON_START and ON_STOP events delivered by
 * ActivityLifecycleMonitor, and reports foreground and background transitions to a
 * BackgroundListener. Counting begins at construction, but transitions are reported only after
 * start(). start() enters foreground at once if any activity is started; otherwise it schedules a
 * delayed check. After that, a count dropping to zero enters background immediately, and a count
 * rising from zero enters foreground.
 */
package app.session;

import android.app.Activity;

import app.lifecycle.ActivityEvent;
import app.lifecycle.ActivityLifecycleMonitor;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BackgroundDetector {
    private final ScheduledExecutorService scheduler;
    private final BackgroundListener listener;

    private boolean watching;
    private boolean foreground;
    private final int delayMillis;
    private ScheduledFuture<?> pendingBackgroundTask;
    /**
     * Net count of ON_START minus ON_STOP events since construction.
     */
    private int startedActivities;

    /**
     * Rechecks the count under the lock because an activity may have started during the delay.
     */
    private final Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (BackgroundDetector.this) {
                if (startedActivities == 0) {
                    enterBackground();
                }
            }
        }
    };

    public BackgroundDetector(ScheduledExecutorService scheduler, int delayMillis, BackgroundListener listener) {
        this.scheduler = scheduler;
        this.listener = listener;
        this.delayMillis = delayMillis;
        ActivityLifecycleMonitor.getInstance().addListener(lifecycleCallback);
    }

    /**
     * The foreground flag keeps each transition reported once; for example a second started
     * activity, count 2, leaves an already foreground state unchanged.
     */
    private void updateState(int startedActivities) {
        if (startedActivities > 0) {
            if (!foreground) {
                enterForeground();
            }
        } else {
            if (foreground) {
                enterBackground();
            }
        }
    }

    private void cancelTask(ScheduledFuture<?> task) {
        if (task != null && !task.isCancelled() && !task.isDone()) {
            //try to stop task even if it's in progress
            task.cancel(true);
        }
    }

    private final ActivityLifecycleMonitor.Listener lifecycleCallback = new ActivityLifecycleMonitor.Listener() {
        @Override
        public void onLifecycleEvent(WeakReference<Activity> activityRef, ActivityEvent event, Object... args) {
            if (event == ActivityEvent.ON_START) {
                startedActivities++;
            }
            if (event == ActivityEvent.ON_STOP) {
                startedActivities--;
            }
            if (watching) {
                updateState(startedActivities);
            }
        }
    };

    /**
     * May run on the scheduler thread as well as the lifecycle thread; it holds the same lock as
     * enterForeground, so the two never interleave.
     */
    private synchronized void enterBackground() {
        Logger.info("application in background");
        listener.onBackground();
        foreground = false;
    }

    private synchronized void enterForeground() {
        Logger.info("application in foreground");
        // Cancels the delayed check scheduled by start() so it cannot report background after
        // foreground has been seen.
        cancelTask(pendingBackgroundTask);
        listener.onForeground();
        foreground = true;

    }

    /**
     * Example: one ON_START before start() leaves the count at 1, so start() reports foreground
     * without delay; with a count of 0 the background check waits delayMillis.
     */
    public void start() {
        watching = true;
        if (startedActivities > 0) {
            enterForeground();
        } else {
            pendingBackgroundTask = scheduler.schedule(backgroundRunnable, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public interface BackgroundListener {
        void onBackground();

        void onForeground();
    }

}
