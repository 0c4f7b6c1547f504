package app.session;

import app.session2.config.AppConfig;

public interface ConfigProvider {
    /**
     * Returns the current application configuration.
     */
    AppConfig getConfig();
}
