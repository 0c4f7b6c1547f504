package app.sdk.util.config;

/**
 * What the app hands to the SDK: its token and app id, the inspection server and the debug flag.
 */
public final class SdkConfig {
    private final String token;
    private final String appId;
    private final ServerConfig serverConfig;
    private final boolean debug;

    public SdkConfig(String token, String appId, String serverUrl, boolean debug) {
        this.token = token;
        this.appId = appId;
        // The URL is wrapped as given, with no check or normalising, so a null or malformed URL
        // only shows where it is used.
        this.serverConfig = new ServerConfig(serverUrl);
        this.debug = debug;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class ServerConfig {
        public final String url;

        /**
         * Package-private, so outside this package a ServerConfig only comes from an SdkConfig.
         */
        ServerConfig(String url) {
            this.url = url;
        }
    }
}
