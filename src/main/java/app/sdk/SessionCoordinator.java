package app.sdk;

import app.util.Logger;
import app.util.NamedThreadFactory;
import app.util.PriorityThreadFactory;
import app.session.Backoff;
import app.session2.ApiException;
import app.session2.model.AppConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Session state machine. All transitions run on one named executor thread, and listener callbacks
 * are made from there.
 */
final class SessionCoordinator {

  private final Backoff backoffPolicy;
  private final ScheduledExecutorService executor;

  private CoordinatorState state;

  private SessionListener listener;

  /**
   * The thread name must match the string checked in runOnCoordinator. Otherwise every transition
   * would be queued, even those made from inside a transition.
   */
  SessionCoordinator(Backoff backoffPolicy) {
    this(
        backoffPolicy,
        Executors.newSingleThreadScheduledExecutor(
            new PriorityThreadFactory(new NamedThreadFactory("cyrarix.session-coordinator"), 1203)));
  }

  SessionCoordinator(Backoff backoffPolicy, ScheduledExecutorService executor) {
    state = new CoordinatorState(SessionState.DISABLED, 0, null);
    this.backoffPolicy = backoffPolicy;
    this.executor = executor;
  }

  /**
   * Transitions to the same state are ignored. While DISABLED, only a move to INITIAL is accepted,
   * so stray socket or start callbacks after stop() cannot restart the session.
   */
  private void transitionTo(final SessionState newState) {
    runOnCoordinator(new Runnable() {
      @Override public void run() {
        SessionState currentState = currentState();

        if (currentState == newState) return;
        if (currentState == SessionState.DISABLED && newState != SessionState.INITIAL) return;

        state = state.withState(newState);

        Logger.info("STATE:%s", currentState().name());

        // Switching on currentState() rather than newState is safe because state was just set.
        switch (currentState()) {
          case INITIAL:
            listener.closeTransport();
            listener.scheduleSync(500);
            scheduleConnect();
            break;
          case DISABLED:
            listener.closeTransport();
            listener.pauseSync();
            listener.notifyPluginsStopped();
            break;
          // If retryCount is still 0 when a connect attempt begins, it is raised to 1, so a
          // failure that follows a first success still backs off.
          case TRYING_TO_CONNECT:
            if (state.retryCount == 0) {
              incrementRetry();
            }
            break;
          case STARTING:
            listener.closeTransport();
            String token = state.session == null ? null : state.session.token;
            listener.startSession(token);
            break;
          // This nested transition runs synchronously on this thread because of runOnCoordinator.
          // INITIAL then schedules connect using the not-yet-incremented retryCount, and the
          // increment only affects the next attempt.
          case START_FAILED:
            transitionTo(SessionState.INITIAL);
            incrementRetry();
            break;
          case STARTED:
            listener.closeTransport();
            resetRetry();
            listener.connectSocket(state.session);
            break;
          case SOCKET_CONNECTING:
            break;
          case SOCKET_CONNECTING_FAILED:
            transitionTo(SessionState.SOCKET_DISCONNECTED);
            break;
          // Live sync is paused while stored batches are replayed, so replayed batches go out
          // before new ones. Sync then restarts after 500 ms.
          case SOCKET_CONNECTED:
            resetRetry();
            listener.pauseSync();
            listener.sendOfflineBatches(getSessionId());
            listener.scheduleSync(500);
            break;
          // The retry count is raised before entering INITIAL, so scheduleConnect waits longer for
          // each consecutive failure.
          case SOCKET_DISCONNECTED:
            incrementRetry();
            transitionTo(SessionState.INITIAL);
            break;
          default:
            Logger.error("Not handled state:", state.sessionState.name());
            break;
        }
      }
    });
  }

  // Runs the task directly when already on the coordinator thread
  private void runOnCoordinator(Runnable task) {
    // Matches the thread name given in the default constructor. A custom executor whose threads
    // have a different name always queues the task.
    if (Thread.currentThread().getName().equalsIgnoreCase("cyrarix.session-coordinator")) {
      task.run();
    } else {
      executor.execute(task);
    }
  }

  private void disable() {
    transitionTo(SessionState.DISABLED);
  }

  private void incrementRetry() {
    state = state.withRetryCount(state.retryCount + 1);
  }

  private void resetRetry() {
    state = state.withRetryCount(0);
  }

  private void markStartFailed() {
    transitionTo(SessionState.START_FAILED);
  }

  private SessionState currentState() {
    return state.sessionState;
  }

  /**
   * The delay comes from the backoff policy and the current retry count.
   */
  private void scheduleConnect() {
    long delay = backoffPolicy.delayForAttempt(state.retryCount);

    Logger.info("schedule connect task in %s (%s)", delay, state.retryCount);

    executor.schedule(new Runnable() {
      // This runs on the executor, so its nested transitions run inline. Without a network it goes
      // back to INITIAL, which schedules another attempt.
      @Override public void run() {
        transitionTo(SessionState.TRYING_TO_CONNECT);

        // Connect if there is a network connection
        if (listener.isNetworkAvailable()) {
          transitionTo(SessionState.STARTING);
        } else {
          transitionTo(SessionState.INITIAL);
        }
      }
    }, delay, TimeUnit.MILLISECONDS);
  }

  public void setListener(SessionListener listener) {
    this.listener = listener;
  }

  /**
   * Configuration and account errors disable the session permanently until runAfterStop moves it
   * back to INITIAL. Any other error type counts as a retryable start failure.
   */
  public void onSessionError(ApiException exception) {
    switch (exception.errorType) {
      case APP_LOCKED:
        Logger.error("Application was locked");
        disable();
        break;
      case APP_NOT_FOUND:
        Logger.error("Application doesn't exist. Maybe your API KEY is invalid");
        disable();
        break;
      case INVALID_PARAMS:
        Logger.error("Attempt to start session with invalid arguments");
        disable();
        break;
      case BILLING_REQUIRED:
        Logger.error("You have run out your traffic limits. You can buy additional traffic on CyraRix web");
        disable();
        break;
      case PLATFORM_MISMATCH:
        Logger.error("Current API KEY relates to another platform");
        disable();
        break;
      case ENCRYPTION_REQUIRED:
      case MISSING_SDK_PUBLIC_KEY:
        Logger.error("Current application has enabled encryption. You should specify public key");
        disable();
        break;
      default:
        Logger.error("Session start failed. %s", exception.errorType);
        markStartFailed();
        break;
    }
  }

  /**
   * The session id counter is reset only when a previous session existed and the server returned a
   * different session id. A first start keeps the counter.
   */
  public void onSessionStarted(AppConfig appConfig) {
    boolean restoredSession = state.session != null;
    if (restoredSession && getSessionId() != appConfig.sessionId) {
      listener.resetIdCounter();
    }

    // This write happens on the caller's thread (startSession runs on the coordinator thread), and
    // it comes before the queued transition so that STARTED sees the session.
    state = state.withSession(appConfig);
    transitionTo(SessionState.STARTED);
  }

  public void onStartFailed(Exception exception) {
    Logger.error("onSessionStartFailed: %s", exception);
    markStartFailed();
  }

  /**
   * Queues are cleared before the action runs and the session restarts afterwards. The transition
   * to INITIAL is the only way out of DISABLED.
   */
  public void runAfterStop(final Runnable action) {
    runOnCoordinator(new Runnable() {
      @Override public void run() {
        listener.resetQueues();
        action.run();
        transitionTo(SessionState.INITIAL);
      }
    });
  }

  public void onInternalError(Throwable error) {
    Logger.info("Internal error");
    Logger.debug(error);
    disable();
  }

  public boolean isSocketConnected() {
    return currentState() == SessionState.SOCKET_CONNECTED;
  }

  public CoordinatorState getSessionState() {
    return state;
  }

  void onSocketConnectionFailed(Exception e) {
    Logger.error("onSocketConnectionFailed: %s", e);
    transitionTo(SessionState.SOCKET_CONNECTING_FAILED);
  }

  public void onSocketDisconnected(Throwable e) {
    Logger.error("onSocketDisconnected: %s", e);
    Logger.debug(e);

    // Disconnects are only acted on while connected or connecting. In any other state the error is
    // only logged.
    boolean socketConnected = currentState() == SessionState.SOCKET_CONNECTED;
    boolean socketConnecting = currentState() == SessionState.SOCKET_CONNECTING;

    if (socketConnected || socketConnecting) {
      transitionTo(SessionState.SOCKET_DISCONNECTED);
    }
  }

  public ScheduledExecutorService getExecutor() {
    return executor;
  }

  public int getSessionId() {
    return state.session != null ? state.session.sessionId : 0;
  }

  public SessionState getState() {
    return state.sessionState;
  }

  public boolean isDisabled() {
    return state.sessionState == SessionState.DISABLED;
  }

  public void onSocketConnected() {
    transitionTo(SessionState.SOCKET_CONNECTED);
  }

  public void onSocketConnecting() {
    transitionTo(SessionState.SOCKET_CONNECTING);
  }

  public void stop() {
    transitionTo(SessionState.DISABLED);
  }

  /**
   * Immutable snapshot. Each change replaces the whole object, so readers on other threads see a
   * consistent triple, though the field itself is not volatile.
   */
  static final class CoordinatorState {
    final SessionState sessionState;
    final int retryCount;
    final AppConfig session;


    CoordinatorState(SessionState sessionState, int retryCount, AppConfig session) {
      this.sessionState = sessionState;
      this.retryCount = retryCount;
      this.session = session;
    }

    CoordinatorState withRetryCount(int retryCount) {
      return new CoordinatorState(sessionState, retryCount, session);
    }

    CoordinatorState withState(SessionState newSessionState) {
      return new CoordinatorState(newSessionState, retryCount, session);
    }

    CoordinatorState withSession(AppConfig session) {
      return new CoordinatorState(sessionState, retryCount, session);
    }
  }

  interface SessionListener {
    boolean isNetworkAvailable();
    void connectSocket(AppConfig session);
    void startSession(String token);
    void closeTransport();
    void resetQueues();
    void resetIdCounter();
    void scheduleSync(long delay);
    void notifyPluginsStopped();
    void pauseSync();
    void sendOfflineBatches(int sessionId);
  }
}
