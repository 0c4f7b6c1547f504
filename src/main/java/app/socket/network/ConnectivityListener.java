/*
 * Callback told when connectivity becomes available or is lost.
 */
package app.socket.network;

public interface ConnectivityListener {
    void onConnected();

    void onDisconnected();
}
