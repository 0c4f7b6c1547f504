/*
 * Estimates frames per second from Choreographer frame callbacks on the main thread. start posts a
 * self-reposting callback that counts frames and, once more than the minimum interval has passed,
 * stores the rate in fps. stop removes the callback and resets the counters. sample() returns the
 * last stored rate, which stop() leaves unchanged.
 */
package app.performance.monitor;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

public class FpsMonitor implements MetricSource<Float> {

    private long lastFrameTime;
    private int frameCount;
    private float fps;
    private long minIntervalMillis;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Choreographer choreographer;

    @Override
    public Float sample() {
        return fps;
    }

    void startSampling(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
        // Choreographer.getInstance() returns the instance for the calling thread's looper, so it
        // is fetched on the main looper through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                choreographer = Choreographer.getInstance();
                choreographer.postFrameCallback(frameCallback);
            }
        });
    }

    @Override
    public Float defaultValue() {
        return 0f;
    }

    void start() {
        startSampling(1000);
    }

    void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lastFrameTime = 0;
                frameCount = 0;
                //noinspection ConstantConditions
                choreographer.removeFrameCallback(frameCallback);
            }
        });
    }

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // The frame time is in nanoseconds; only differences between frames are used.
            long currentTime = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
            if (lastFrameTime > 0) {
                long fpsTime = currentTime - lastFrameTime;
                frameCount++;
                if (fpsTime > minIntervalMillis) {
                    // For example, 45 frames over 1010 ms give 1000 * 45 / 1010 = 44.6; the result
                    // is then held between 0 and 60.
                    fps = 1000 * frameCount / (float) fpsTime;
                    fps = Math.min(Math.max(fps, 0), 60);
                    lastFrameTime = currentTime;
                    frameCount = 0;
                }
            } else {
                // The first frame after start or stop only sets the reference time.
                lastFrameTime = currentTime;
            }
            //noinspection ConstantConditions
            choreographer.postFrameCallback(this);
        }
    };
}
