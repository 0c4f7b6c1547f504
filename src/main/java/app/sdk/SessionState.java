package app.sdk;

/**
 * Order of the session lifecycle. Only INITIAL can leave DISABLED.
 */
public enum SessionState {
  DISABLED,
  INITIAL,
  TRYING_TO_CONNECT,
  STARTING,
  STARTED,
  START_FAILED,
  SOCKET_CONNECTING,
  SOCKET_CONNECTING_FAILED,
  SOCKET_CONNECTED,
  SOCKET_DISCONNECTED
}
