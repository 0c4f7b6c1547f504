/*
 * Answers whether the device is online by asking ConnectivityManager for the active network on
 * each isOnline call. The constructor also registers a receiver for connectivity-change broadcasts
 * on the given Context. On each broadcast the receiver re-checks and calls its listener's
 * onConnected or onDisconnected.
 */
package app.socket.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Monitors network connectivity changes and
 * returns if a network connection is available
 */
public final class ConnectivityMonitor implements ConnectivityChecker {
    private final ConnectivityReceiver receiver;

    public ConnectivityMonitor(Context context) {
        this.receiver = new ConnectivityReceiver(context);

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(this.receiver, filter);
    }

    public boolean isOnline() {
        return this.receiver.isConnected();
    }

    private final static class ConnectivityReceiver extends BroadcastReceiver {
        private final ConnectivityManager connectivityManager;
        private ConnectivityListener listener;

        ConnectivityReceiver(Context context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * A network that is still connecting counts as online; a missing ConnectivityManager or no
         * active network gives false.
         */
        boolean isConnected() {
            if (connectivityManager != null) {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

                return ni != null && ni.isConnectedOrConnecting();
            }

            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while no listener is set.
            if (listener == null) {
                return;
            }

            if (isConnected()) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }

        }
    }
}
