package app.sdk;

import android.content.Context;

import app.rpc.handler.RequestRouter;
import app.rpc.handler.RouterFactory;
import app.util.Logger;
import app.session.BackgroundDetector;
import app.cache.CacheStorage;
import app.cache.StorageFactory;
import app.sdk.internal.core.channel.EventChannel;
import app.sdk.internal.core.errors.ErrorReporter;
import app.events.db.EventsRepository;
import app.events.db.StoredEvent;
import app.events.queue.InMemoryEventQueue;
import app.packet.Packet;
import app.packet.PacketException;
import app.packet.SequenceCounter;
import app.packet.codec.PacketCodec;
import app.session2.ApiException;
import app.session2.ConnectUris;
import app.session2.SessionException;
import app.session2.SessionStarter;
import app.session2.model.AppConfig;
import app.socket.MessageListener;
import app.socket.SocketClient;
import app.socket.network.ConnectivityChecker;

import com.cyrarix.sdk.core.message.EventPublisher;
import com.cyrarix.sdk.core.message.Message;

import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Bridges plugins, the socket transport and the session coordinator. Plugin events are batched
 * through the in-memory queue, and other messages go straight to the socket. Most listener
 * callbacks run on the coordinator's single executor thread.
 */
final class SessionManager implements
    SessionCoordinator.SessionListener,
    InMemoryEventQueue.BatchConsumer,
    SocketClient.Listener {

  private final PacketCodec messageMapper;
  private final ErrorReporter errorReporter;
  private final RequestRouter requestRouter;
  private final InMemoryEventQueue syncManager;
  private final SessionStarter sessionCreator;
  private final EventsRepository offlineQueue;
  private final ConnectivityChecker connectivity;
  private final SessionCoordinator coordinator;
  private final SocketClient transport;
  private final StorageFactory storageFactory;
  private final SequenceCounter idGenerator;
  private final SessionStartListener sessionStartListener;
  private final BackgroundDetector backgroundDetector;
  private final boolean keepAlive;

  /**
   * Set by pause() and cleared by resume(). While set, background and foreground callbacks do
   * nothing, so an explicit pause is not undone by the app returning to the foreground.
   */
  private boolean paused;

  private final List<Monitor> activePlugins = new ArrayList<>();

  private final MessageListener messageHandler = new MessageListener() {
    @Override public void onMessage(Message message) {
      dispatchMessage(message);
    }
  };

  private final BackgroundDetector.BackgroundListener lifecycleListener = new BackgroundDetector.BackgroundListener() {
    @Override public void onBackground() {
      if (!paused) {
        stopSession();
      }
    }

    @Override public void onForeground() {
      if (!paused) {
        resumePlugins();
      }
    }
  };

  SessionManager(final boolean keepAlive,
                 SessionStarter sessionCreator,
                 SocketClient transport,
                 ConnectivityChecker connectivity,
                 EventsRepository offlineQueue,
                 RouterFactory routerFactory,
                 StorageFactory storageFactory,
                 SessionCoordinator coordinator,
                 ErrorReporter errorReporter,
                 PacketCodec messageMapper,
                 SequenceCounter idGenerator,
                 SessionStartListener sessionStartListener) {
    this.keepAlive = keepAlive;
    this.sessionCreator = sessionCreator;
    this.transport = transport;
    // Registering this object as listener during construction means socket callbacks can arrive
    // before the remaining fields are assigned.
    transport.setListener(this);
    this.connectivity = connectivity;
    this.offlineQueue = offlineQueue;
    this.requestRouter = routerFactory.createRouter(messageHandler);
    this.storageFactory = storageFactory;
    this.coordinator = coordinator;
    coordinator.setListener(this);
    this.messageMapper = messageMapper;
    this.idGenerator = idGenerator;
    this.sessionStartListener = sessionStartListener;
    // Background detection uses the coordinator's executor with a 2000 value. It is only started
    // by startPlugins when keepAlive is false.
    this.backgroundDetector = new BackgroundDetector(coordinator.getExecutor(), 2000, lifecycleListener);
    this.errorReporter = errorReporter;
    // Batches are flushed on the coordinator executor to accept(), so encoding and sending happen
    // on that thread.
    syncManager = new InMemoryEventQueue(coordinator.getExecutor(), this);
  }

  /**
   * Events are queued for batching. Every other message is encoded and sent at once, and it is
   * dropped if encoding fails.
   */
  private void dispatchMessage(Message message) {
    if (message instanceof Message.Event) {
      syncManager.enqueue((Message.Event) message);
    } else {
      sendMessage(message);
    }
  }

  /**
   * A plugin whose storage creation or init throws is logged and skipped, so one failing plugin
   * does not stop the others from initialising.
   */
  private void initPlugins(Context context, List<Monitor> plugins) {
    EventPublisher publisher = new EventPublisher(messageHandler);
    for(Monitor plugin : plugins) {
      try {
        CacheStorage cacheStorage = storageFactory.createStorage(plugin.getId());
        EventChannel eventChannel = new EventChannel(publisher);
        plugin.init(context, requestRouter, publisher, eventChannel, cacheStorage);
      } catch (Throwable error) {
        Logger.error(error);
      }
    }
  }

  private void sendMessage(Message message) {
    try {
      Packet data = messageMapper.encode(message);
      transport.send(data);
    } catch (PacketException e) {
      Logger.debug(e);
    }
  }

  /**
   * This only acts when the coordinator is DISABLED. runAfterStop clears the queues, calls onStart
   * on the already active plugins, and moves back to INITIAL.
   */
  private void resumePlugins() {
    if (coordinator.isDisabled()) {
      coordinator.runAfterStop(new Runnable() {
        @Override public void run() {
          for(Monitor plugin : activePlugins) {
            plugin.onStart();
          }
        }
      });
    }
  }

  private void stopSession() {
    coordinator.stop();
  }

  /**
   * The loop repeats until the repository reports no events, so fetchEvents must eventually drain
   * it. Otherwise this call never returns and blocks the coordinator thread.
   */
  @Override public void sendOfflineBatches(int sessionId) {
    offlineQueue.assignSession(sessionId);

    while(offlineQueue.hasEvents()) {
      List<StoredEvent> events = offlineQueue.fetchEvents(sessionId);
      for(StoredEvent event : events) {
        Logger.info(
            "Send offline batch: startId:%d, endId:%d, size:%d",
            event.startSequenceId,
            event.endSequenceId,
            event.packet.length);

        transport.send(new Packet(event));
      }
    }
  }

  @Override public void scheduleSync(long delay) {
    syncManager.startFlushing(delay);
  }

  /**
   * Plugins are initialised immediately, but they are started on the coordinator thread only after
   * the queues are reset. Only plugins whose start and onStart both succeed are added to
   * activePlugins and receive later onStop and onStart calls.
   */
  public void startPlugins(final Context context, final List<Monitor> plugins) {
    initPlugins(context, plugins);
    if (!keepAlive) backgroundDetector.start();
    coordinator.runAfterStop(new Runnable() {
      @Override public void run() {
        for(Monitor plugin : plugins) {
          try {
            plugin.start();
            plugin.onStart();

            activePlugins.add(plugin);
          } catch (Throwable error) {
            Logger.error(error);
          }
        }
      }
    });
  }

  /**
   * Only Request messages from the server are forwarded to plugins. Other decoded messages are
   * ignored.
   */
  @Override public void onPacket(Packet packet) {
    try {
      Message message = messageMapper.decode(packet);
      if (message instanceof Message.Request) {
        Message.Request request = (Message.Request) message;
        requestRouter.dispatch(request);
      }
    } catch (PacketException e) {
      Logger.error(e);
    }
  }

  /**
   * The coordinator enters SOCKET_CONNECTING before connecting. A failure to build the URI or to
   * connect is reported back, which the coordinator turns into a disconnect followed by a retry.
   */
  @Override public void connectSocket(AppConfig config) {
    coordinator.onSocketConnecting();
    try {
      URI connectUri = ConnectUris.connectUri(config);
      transport.connect(connectUri);
    } catch (Exception exception) {
      coordinator.onSocketConnectionFailed(exception);
    }
  }

  /**
   * ConnectException leads to START_FAILED and a retry with backoff. ApiException is classified by
   * the coordinator. SessionException disables the session and is also reported.
   */
  @Override public void startSession(String token) {
    Logger.info("Starting session");

    try {
      AppConfig appConfig = sessionCreator.startSession(token);
      coordinator.onSessionStarted(appConfig);
      sessionStartListener.onSessionStarted(appConfig);
    } catch (ConnectException exception) {
      coordinator.onStartFailed(exception);
    } catch (ApiException exception) {
      coordinator.onSessionError(exception);
    } catch (SessionException exception) {
      coordinator.onInternalError(exception);

      // Report an internal error about session start
      errorReporter.report(exception);
    }
  }

  @Override public void onError(Throwable error) {
    coordinator.onSocketDisconnected(error);
  }

  /**
   * Each batch gets a new id from the counter. It is sent when the socket is connected; otherwise
   * it is stored with startId and endId both equal to that id, under the current session id (0 if
   * none), for sendOfflineBatches to replay later.
   */
  @Override public void accept(List<Message.Event> eventMessages) {
    try {
      int batchId = idGenerator.nextId();
      Packet packet = messageMapper.encode(new Message.EventBatch(batchId, eventMessages));
      // This state is read from a non-volatile field, so a batch may be stored offline just as the
      // socket connects, or be sent just as it drops.
      if (coordinator.isSocketConnected()) {
        transport.send(packet);
      } else {
        StoredEvent cachedEvent = new StoredEvent(
            batchId,
            batchId,
            coordinator.getSessionId(),
            packet.realSize,
            packet.compression,
            packet.body);

        offlineQueue.saveEvent(cachedEvent);
      }
    } catch (PacketException e) {
      Logger.debug(e);
    } catch (Exception exception) {
      Logger.debug(exception);
    }
  }

  @Override public boolean isNetworkAvailable() {
    return connectivity.isOnline();
  }

  @Override public void closeTransport() {
    transport.close();
  }

  @Override public void resetQueues() {
    syncManager.discardPending();
    offlineQueue.clearEvents();
  }

  @Override public void onOpen() {
    coordinator.onSocketConnected();
  }

  @Override public void pauseSync() {
    syncManager.stopFlushing();
  }

  @Override public void notifyPluginsStopped() {
    for (Monitor plugin : activePlugins) {
      plugin.onStop();
    }
  }

  @Override public void resetIdCounter() {
    idGenerator.reset();
  }

  public AppConfig getSession() {
    return coordinator.getSessionState().session;
  }

  public int getSessionId() {
    return coordinator.getSessionId();
  }

  public SessionState getState() {
    return coordinator.getState();
  }

  boolean isActive() {
    return !coordinator.isDisabled();
  }

  /**
   * Clearing the flag before resumePlugins lets later foreground events resume plugins again.
   */
  public void resume() {
    paused = false;
    resumePlugins();
  }

  /**
   * The flag is set first, so a background event during pause cannot act on its own.
   */
  public void pause() {
    paused = true;
    stopSession();
  }

  interface SessionStartListener {
    void onSessionStarted(AppConfig config);
  }
}
