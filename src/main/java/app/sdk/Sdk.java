package app.sdk;

import android.app.Application;

import app.cache.FileStorageFactory;
import app.commands.CommandRegistry;
import app.commands.CommandsFeature;
import app.device.DeviceInfoImpl;
import app.environment.EnvironmentFeature;
import app.events.CustomEventsPlugin;
import app.events.db.EventsDbHelper;
import app.events.db.EventsRepository;
import app.filesystem.FileSystemPlugin;
import app.http.HttpPlugin;
import app.install.StoreInstallCheck;
import app.lifecycle.ActivityCallbacks;
import app.location.LocationModule;
import app.logs.LogsFeature;
import app.packet.AtomicSequenceCounter;
import app.packet.PacketSerializer;
import app.packet.codec.CipherPacketCodec;
import app.packet.codec.CompressingPacketCodec;
import app.packet.codec.JsonPacketCodec;
import app.packet.codec.PacketCodec;
import app.packet.compression.AssetDictionaryProvider;
import app.packet.compression.Compressor;
import app.packet.compression.Lz4Compressor;
import app.packet.compression.ZstdCompressor;
import app.performance.monitor.PerformanceMonitor;
import app.prefs.store.ProviderFactory;
import app.rpc.handler.DefaultRouterFactory;
import app.sdk.internal.core.errors.ErrorReporter;
import app.sdk.util.config.SdkConfig;
import app.session.ExponentialBackoff;
import app.session2.DeviceSessionInfoProvider;
import app.session2.HttpSessionStarter;
import app.session2.JsonHttpClient;
import app.session2.info.AppInfo;
import app.session2.model.AppConfig;
import app.sharedprefs.SharedPrefsPlugin;
import app.socket.SocketClient;
import app.socket.network.ConnectivityMonitor;
import app.socket.ws.WebSocketFactory;
import app.socket.ws.WebSocketTransport;
import app.util.Logger;

import com.cyrarix.sdk.core.message.RequestRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import location.mock.FusedLocationSource;
import location.mock.LocationManagerSource;
import lib.sdk.impl.security.Session;
import okhttp3.CertificatePinner;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's start: an app calls start once, from its Application.
 */
public final class Sdk {

    private Sdk() {
    }

    /**
     * Opens a session with the inspection server and starts every plugin, unless the app was
     * installed from a store. Returns the registry in which the app registers its own commands.
     */
    public static CommandRegistry start(Application application, SdkConfig config) {
        // Made before the store check, so the caller always gets a registry, even when nothing
        // else starts.
        CommandRegistry commands = new CommandRegistry();
        if (new StoreInstallCheck(application).isFromStore()) {
            return commands;
        }
        if (config.isDebug()) {
            // Debug config turns on the SDK's own log output.
            Logger.setPrinter(new Logger.DefaultLogPrinter());
        }
        // Registered before the plugins start, so activity changes from here on are seen.
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks());

        List<Monitor> plugins = Arrays.asList(
                new FileSystemPlugin(),
                new SharedPrefsPlugin(ProviderFactory.create(), new SharedPrefsPlugin.PassThroughFilter()),
                new HttpPlugin(),
                new LogsFeature(),
                new LocationModule(GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(application)
                        == ConnectionResult.SUCCESS
                        ? new FusedLocationSource(application)
                        : new LocationManagerSource(application)),
                new PerformanceMonitor(application),
                new CustomEventsPlugin(),
                new CommandsFeature(commands),
                new EnvironmentFeature(application));

        // The same registry reaches the codec and the router factory, so decoded request types
        // match the routed ones.
        RequestRegistry registry = new RequestRegistry();
        Session encryptor = new EncryptionFactory().createEncryptor(null);
        Compressor zstd = new ZstdCompressor(new AssetDictionaryProvider(application));
        // The JSON codec is wrapped by compression, which the cipher wraps in turn; one zstd
        // instance fills both compression arguments, next to LZ4.
        PacketCodec codec = new CipherPacketCodec(
                new CompressingPacketCodec(new JsonPacketCodec(registry), zstd,
                        Arrays.asList(new Lz4Compressor(), zstd)),
                encryptor);
        // One events repository, shared by the session starter and the session manager.
        EventsRepository events = new EventsRepository(new EventsDbHelper(application));

        // The starter is given the same plugin list that is started below.
        HttpSessionStarter starter = new HttpSessionStarter(
                new JsonHttpClient(CertificatePinner.DEFAULT, config.getServerConfig().url),
                new DeviceSessionInfoProvider(application, new DeviceInfoImpl(application), config),
                events,
                new AppInfo(application),
                new HttpSessionStarter.PayloadProvider() {
                    @Override
                    public byte[] provideBytes() {
                        return new byte[0];
                    }
                },
                plugins,
                new ObjectMapper(),
                config.getToken());

        SessionManager sessionManager = new SessionManager(
                false,
                starter,
                new SocketClient(new WebSocketTransport(new PacketSerializer(),
                        new WebSocketFactory(CertificatePinner.DEFAULT))),
                new ConnectivityMonitor(application),
                events,
                new DefaultRouterFactory(registry, encryptor),
                new FileStorageFactory(application),
                new SessionCoordinator(new ExponentialBackoff()),
                new ErrorReporter(),
                codec,
                new AtomicSequenceCounter(),
                new SessionManager.SessionStartListener() {
                    @Override
                    public void onSessionStarted(AppConfig session) {
                        Logger.info("Session %d started", session.sessionId);
                    }
                });

        // Every plugin gets the registry before any plugin is started.
        for (Monitor plugin : plugins) {
            plugin.onAttach(commands);
        }
        sessionManager.startPlugins(application, plugins);
        // Commands the app registers later go into the same registry CommandsFeature was built
        // with.
        return commands;
    }
}
