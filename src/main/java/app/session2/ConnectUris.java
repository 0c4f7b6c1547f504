/*
 * Inserts the config's base URL and token verbatim, so base b and token t give
 * b/create?connectionToken=t.
 */
package app.session2;

import app.session2.model.AppConfig;

import java.net.URI;
import java.util.Locale;

public final class ConnectUris {
    public static URI connectUri(AppConfig appConfig) {
        return URI.create(String.format(Locale.US, "%s/create?connectionToken=%s", appConfig.baseUrl, appConfig.connectionToken));
    }
}
