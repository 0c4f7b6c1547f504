package app.debug.sdk.monitors.performance.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrarix.sdk.monitors.performance.model.BatteryData;

import app.debug.sdk.monitors.performance.observer.Listener;
import app.debug.sdk.monitors.performance.observer.Poller;

/**
 * Pushes a fresh battery reading to the listener each time the system announces a battery change,
 * on the main thread; stop() must follow a start().
 */
public final class BatteryPoller implements Poller<BatteryData> {

    private final Context context;
    private final Listener<BatteryData> listener;
    private final BatteryReader reader;

    /**
     * One receiver instance, so stop() unregisters the very one start() registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads through the reader instead of the delivered intent, so every reading uses one
            // conversion.
            listener.update(reader.read());
        }
    };

    public BatteryPoller(Context context, Listener<BatteryData> listener, BatteryReader reader) {
        this.context = context;
        this.listener = listener;
        this.reader = reader;
    }

    @Override
    public void start() {
        // The broadcast is sticky, so the current state is also delivered right after registering.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void stop() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so a
        // second stop() or a stop() without start() fails.
        context.unregisterReceiver(receiver);
    }
}
