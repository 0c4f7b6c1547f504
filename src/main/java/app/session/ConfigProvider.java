/*
 * Supplies the current AppConfig; how it is obtained is left to implementations.
 */
package app.session;

import app.session2.model.AppConfig;

public interface ConfigProvider {
    AppConfig getConfig();
}
