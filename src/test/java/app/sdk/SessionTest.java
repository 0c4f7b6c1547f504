package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.events.db.EventsDbHelper;
import app.lifecycle.ActivityLifecycleMonitor;
import app.session.BackgroundDetector;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void startsASessionConnectsAndAnswers() throws Exception {
        try (Inspection inspection = Inspection.connected()) {
            JsonNode answer = inspection.answer("encryption.ss-handshake", "{\"clientId\":\"c\"}");
            assertTrue(answer.get("success").asBoolean());
        }
    }

    @Test
    public void anUnknownTokenDisablesTheSession() throws Exception {
        try (Inspection inspection = Inspection.withWrongToken()) {
            // The server refuses the start with APP_NOT_FOUND.
            assertEquals("APP_NOT_FOUND", inspection.lineWith("sessionStart").get("error").asText());
            // The activity coming to the foreground may start the session once more; then it stays
            // disabled and does not try again.
            inspection.poll(line -> false, 1500);
            // No sessionStart at all may come in the next 3 s.
            assertNull(inspection.poll(line -> line.has("sessionStart"), 3000));
        }
    }

    @Test
    public void batchesMadeOfflineAreStoredAndSentOnceConnected() throws Exception {
        try (Inspection inspection = Inspection.offline()) {
            EventsDbHelper stored = new EventsDbHelper(inspection.app);
            long until = System.currentTimeMillis() + 10000;
            // Waits up to 10 s, running the looper, for a batch to be stored while nothing listens
            // on the port.
            while (stored.countEvents() == 0 && System.currentTimeMillis() < until) {
                inspection.poll(line -> false, 100);
            }
            assertTrue(stored.countEvents() > 0);

            inspection.goOnline();
            // Once this event has arrived, the batches stored while offline must have been sent
            // and removed.
            inspection.event("environment.env-info-updated");
            assertEquals(0, stored.countEvents());
        }
    }

    @Test
    public void aBackgroundCallAlreadyRunningWhenAnActivityStartsLeavesTheAppInTheForeground() {
        final List<Runnable> delayed = new ArrayList<>();
        // Keeps the delayed background call for the test to run by hand, as one that had already
        // begun when the activity started, which cancelling no longer stops.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1) {
            // Keeps the task and never runs it. The null returned means no future is ever handed
            // back.
            @Override public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
                delayed.add(task);
                return null;
            }
        };
        final List<String> reported = new ArrayList<>();
        BackgroundDetector detector = new BackgroundDetector(scheduler, 2000, new BackgroundDetector.BackgroundListener() {
            @Override public void onBackground() { reported.add("background"); }
            @Override public void onForeground() { reported.add("foreground"); }
        });
        detector.start();
        // The process-wide monitor, so the detector sees this start.
        ActivityLifecycleMonitor.getInstance().notifyStart(Robolectric.buildActivity(Activity.class).get());
        // The background call runs after the activity start and must not report background.
        delayed.get(0).run();
        assertEquals(Arrays.asList("foreground"), reported);
        scheduler.shutdown();
    }
}
