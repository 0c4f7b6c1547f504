package app.socket.network;

/**
 * Basic connectivity checker interface
 */
public interface ConnectivityChecker {

    /**
     * True when a network connection is available or being set up.
     */
    boolean isOnline();
}
