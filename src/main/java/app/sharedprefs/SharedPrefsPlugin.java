/*
 * Serves this app's shared preference files to a remote client: request handlers read, write,
 * clear and delete values and files, while change listeners and a file watcher push events. init
 * creates the store, watcher, reader and writer from the Context; start builds one listener per
 * file, registers the handlers and attaches the watcher callback; onStart sends a full snapshot
 * and then begins listening, and onStop ends it. The listening flag and the listeners collection
 * are shared with watcher callbacks, which add or drop listeners as files appear and vanish. All
 * outgoing values pass through the PreferenceFilter given at construction.
 */
package app.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.Monitor;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.RequestRouter;
import app.rpc.handler.Responder;
import app.prefs.events.ContentUpdatedEvent;
import app.prefs.events.RemoveValueEvent;
import app.prefs.events.UpdateValueEvent;
import app.prefs.models.SharedPrefsFile;
import app.prefs.models.TypedValue;
import app.prefs.requests.CleanFileRequest;
import app.prefs.requests.CleanFileRequest.CleanFileResponse;
import app.prefs.requests.DeleteFileRequest;
import app.prefs.requests.DeleteFileRequest.DeleteFileResponse;
import app.prefs.requests.DeleteValueRequest;
import app.prefs.requests.DeleteValueRequest.DeleteValueResponse;
import app.prefs.requests.GetContentRequest;
import app.prefs.requests.GetFilesRequest;
import app.prefs.requests.GetFilesRequest.GetFilesResponse;
import app.prefs.requests.GetValueRequest;
import app.prefs.requests.GetValueRequest.GetValueResponse;
import app.prefs.requests.SetValueRequest;
import app.prefs.requests.SetValueRequest.SetValueResponse;
import app.prefs.store.ChangeWatcher;
import app.prefs.store.ProviderFactory;
import app.prefs.store.SharedPrefsProvider;
import app.cache.CacheStorage;
import app.sdk.internal.core.channel.EventChannel;
import com.cyrarix.sdk.core.message.EventPublisher;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SharedPrefsPlugin extends Monitor {

  /**
   * True only between onStart and onStop; its monitor is the lock that addListener,
   * removeListener, onStart and onStop take while touching listeners.
   */
  private final AtomicBoolean listening = new AtomicBoolean();
  private final ProviderFactory storeFactory;
  private final PreferenceConverter converter;

  /**
   * Holds strong references to the listeners; SharedPreferences keeps registered change listeners
   * only weakly, so without this collection they could be collected and stop firing.
   */
  private Collection<PreferenceChangeListener> listeners;
  private PreferenceReader reader;
  private PreferenceWriter writer;
  private SharedPrefsProvider store;
  private ChangeWatcher notifier;

  @Override
  public String getId() {
    return "shared-prefs";
  }

  /**
   * The filter is fixed here for the plugin's lifetime; members that need a Context wait for init.
   */
  public SharedPrefsPlugin(ProviderFactory storeFactory, PreferenceFilter filter) {
    this.storeFactory = storeFactory;
    converter = new PreferenceConverter(filter);
  }

  /**
   * On a file added or removed, the listener set is updated first and then a full snapshot is
   * resent, so the client sees the new file list.
   */
  private final ChangeWatcher.ChangeListener changeCallback = new ChangeWatcher.ChangeListener() {
    @Override
    public void onFileRemoved(String fileName) {
      removeListener(fileName);
      sendFileSnapshot();
    }

    @Override
    public void onFileAdded(String fileName) {
      addListener(fileName);
      sendFileSnapshot();
    }
  };

  /**
   * The listeners are created unregistered; onStart or addListener registers them.
   */
  private Collection<PreferenceChangeListener> createListeners(Map<String, SharedPreferences> contents) {
    List<PreferenceChangeListener> result = new LinkedList<>();

    for (Map.Entry<String, SharedPreferences> entry : contents.entrySet()) {
      PreferenceChangeListener listener = new PreferenceChangeListener(
          entry.getKey(),
          entry.getValue()
      );
      result.add(listener);
    }
    return result;
  }

  /**
   * apply() writes asynchronously, so the response can go out before the file is on disk.
   */
  private void clearPreferences(String fileName) {
    Context context = getContext();
    SharedPreferences target = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = target.edit();
    editor.clear().apply();
  }

  /**
   * When not listening, the listener is only stored, and onStart registers it with the rest.
   */
  private void addListener(String fileName) {
    synchronized (listening) {
      PreferenceChangeListener preferenceListener = new PreferenceChangeListener(
          fileName,
          getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)
      );

      if (listening.get()) {
        preferenceListener.register();
      }

      listeners.add(preferenceListener);
    }
  }

  /**
   * Unregisters and drops every listener with that name; removing through the iterator avoids a
   * ConcurrentModificationException while looping.
   */
  private void removeListener(String fileName) {
    synchronized (listening) {
      for (Iterator<PreferenceChangeListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
        PreferenceChangeListener listener = iterator.next();
        if (listener.name.equals(fileName)) {
          listener.unregister();
          iterator.remove();
        }
      }
    }
  }

  /**
   * Replaces the collection with fresh, unregistered listeners for the files the store reports
   * now.
   */
  private void reloadListeners() {
    Map<String, SharedPreferences> contents = store.getPreferences();

    listeners = createListeners(contents);
  }

  /**
   * Sends every file's filtered content as a single ContentUpdatedEvent.
   */
  private void sendFileSnapshot() {
    Map<String, SharedPreferences> contents = store.getPreferences();
    List<SharedPrefsFile> files = converter.toFileList(contents);

    sendEvent(new ContentUpdatedEvent(files));
  }

  @Override
  protected void init(
      Context context,
      RequestRouter router,
      EventPublisher eventPublisher,
      EventChannel channel,
      CacheStorage cacheStorage
  ) {
    super.init(context, router, eventPublisher, channel, cacheStorage);

    // store and notifier must exist before start, which reads preferences and attaches the
    // callback.
    store = storeFactory.createProvider(context);
    notifier = store.createWatcher();
    reader = new PreferenceReader(context);
    writer = new PreferenceWriter(context);
  }

  @Override
  protected void start() {
    reloadListeners();
    registerRequestHandler(GetValueRequest.class, new RequestHandler<GetValueRequest, GetValueResponse>() {
      @Override
      public void handle(int requestCode, GetValueRequest request, Responder<GetValueResponse> respond) {
        // The value is read raw and then filtered; a null after filtering means the filter hid the
        // key, and it is reported as not found, just like a missing one.
        try {
          TypedValue preferenceValue = converter.filterValue(
              request.fileName,
              request.key,
              reader.readValue(request.fileName, request.key)
          );
          if (preferenceValue == null) {
            throw new PreferenceNotFoundException(request.key);
          }
          GetValueResponse response = new GetValueResponse(
              request.fileName,
              request.key,
              preferenceValue
          );
          respond.respond(response);
        } catch (PreferenceNotFoundException e) {
          respond.fail(e);
        }
      }
    });

    registerRequestHandler(GetContentRequest.class, new RequestHandler<GetContentRequest, SharedPrefsFile>() {
      @Override
      public void handle(int requestCode, GetContentRequest request, Responder<SharedPrefsFile> respond) {
        // Converts every file so the filter applies, then returns the first whose name matches, or
        // an error string if none does.
        Map<String, SharedPreferences> contents = store.getPreferences();
        List<SharedPrefsFile> files = converter.toFileList(contents);

        for (SharedPrefsFile file : files) {
          if (file.fileName.equals(request.fileName)) {
            respond.respond(file);
            return;
          }
        }

        String error = String.format(Locale.US, "Shared preferences with name %s was not found", request.fileName);
        respond.error(error);
      }
    });

    registerRequestHandler(GetFilesRequest.class, new RequestHandler<GetFilesRequest, GetFilesResponse>() {
      @Override
      public void handle(int requestCode, GetFilesRequest request, Responder<GetFilesResponse> respond) {
        // Same filtered conversion as the snapshot, returned as a reply instead of an event.
        Map<String, SharedPreferences> contents = store.getPreferences();
        List<SharedPrefsFile> files = converter.toFileList(contents);

        respond.respond(new GetFilesResponse(files));
      }
    });

    registerRequestHandler(SetValueRequest.class, new RequestHandler<SetValueRequest, SetValueResponse>() {
      @Override
      public void handle(int requestCode, SetValueRequest request, Responder<SetValueResponse> respond) {
        try {
          // Writes bypass the filter, and the response echoes the value from the request rather
          // than reading it back.
          writer.writeValue(request.fileName, request.key, request.value);
          SetValueResponse response = new SetValueResponse(
              request.fileName,
              request.key,
              request.value
          );

          respond.respond(response);
        } catch (TypeMismatchException e) {
          respond.fail(e);
        }
      }
    });

    registerRequestHandler(CleanFileRequest.class, new RequestHandler<CleanFileRequest, CleanFileResponse>() {
      @Override
      public void handle(int requestCode, CleanFileRequest request, Responder<CleanFileResponse> respond) {
        // Responds at once; the file keeps existing with no keys, whereas DeleteFileRequest
        // removes the file through the store.
        clearPreferences(request.fileName);
        respond.respond(new CleanFileResponse(request.fileName));
      }
    });

    registerRequestHandler(DeleteValueRequest.class, new RequestHandler<DeleteValueRequest, DeleteValueResponse>() {
      @Override
      public void handle(int requestCode, DeleteValueRequest request, Responder<DeleteValueResponse> respond) {
        Context context = getContext();
        SharedPreferences preferences = context.getSharedPreferences(request.fileName, Context.MODE_PRIVATE);
        // Checking first turns a missing key into an error reply; remove() alone would succeed
        // silently.
        if (!preferences.contains(request.key)) {
          respond.error("No preference with given key");
          return;
        }
        preferences.edit().remove(request.key).apply();
        respond.respond(new DeleteValueResponse(
            request.fileName,
            request.key
        ));
      }
    });

    registerRequestHandler(DeleteFileRequest.class, new RequestHandler<DeleteFileRequest, DeleteFileResponse>() {
      @Override
      public void handle(int requestCode, DeleteFileRequest request, Responder<DeleteFileResponse> respond) {
        // A false result from the store is reported as the file not being found.
        boolean result = store.deleteFile(request.fileName);
        if (result) {
          respond.respond(new DeleteFileResponse(request.fileName));
        } else {
          respond.error("File not found");
        }

      }
    });

    // The callback is attached here, while the watcher itself is only started in onStart.
    notifier.setListener(changeCallback);
  }

  @Override
  protected void onStart() {
    // The snapshot goes out before listening begins, giving the client the full state before
    // incremental update and remove events.
    sendFileSnapshot();

    // Starting the watcher, registering listeners and raising the flag under one lock means a
    // listener added by the watcher is registered once, either here or in addListener.
    synchronized (listening) {
      notifier.start();

      for (PreferenceChangeListener listener : listeners) {
        listener.register();
      }

      listening.set(true);
    }
  }

  @Override
  protected void onStop() {
    // Mirrors onStart under the same lock, so afterwards no listener stays registered and later
    // additions wait for the next onStart.
    synchronized (listening) {
      notifier.stop();

      for (PreferenceChangeListener listener : listeners) {
        listener.unregister();
      }

      listening.set(false);
    }
  }

  //region SharedPreferences OnChangeListener
  private final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * File name used in events and matched by removeListener.
     */
    private final String name;
    private final SharedPreferences preferences;

    private PreferenceChangeListener(String name, SharedPreferences preferences) {
      this.name = name;
      this.preferences = preferences;
    }

    void register() {
      preferences.registerOnSharedPreferenceChangeListener(this);
    }

    void unregister() {
      preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // A key missing from the current contents means it was removed, which is sent as
      // RemoveValueEvent without filtering.
      Map<String, ?> contents = sharedPreferences.getAll();
      if (!contents.containsKey(key)) {
        sendEvent(new RemoveValueEvent(name, key));
        return;
      }
      Object value = contents.get(key);
      TypedValue preferenceValue = converter.filterValue(
          name,
          key,
          PreferenceConverter.toPreferenceValue(value)
      );
      // The filter dropped this key, so the change is not reported.
      if (preferenceValue == null) {
        return;
      }
      sendEvent(new UpdateValueEvent(name, key, preferenceValue));
    }
  }
  //endregion


  public interface PreferenceFilter {
    /**
     * Receives one file's name and all its typed values and returns the values to expose;
     * returning null exposes them all unchanged.
     */
    Map<String, TypedValue> filter(String file, Map<String, TypedValue> preferences);
  }

  /**
   * Default filter that exposes every value as read.
   */
  public static final class PassThroughFilter implements PreferenceFilter {
    @Override
    public Map<String, TypedValue> filter(String file, Map<String, TypedValue> preferences) {
      return preferences;
    }
  }
}
