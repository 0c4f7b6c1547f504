/*
 * Starts a server session by gathering session info, the plugin list, app metadata, the stored
 * batch count and a payload into one request. The request is serialized to JSON and sent as a PUT
 * to sessions/start with a User-Agent header. A 200 reply is parsed into an AppConfig, and any
 * other status is turned into an exception by parseError. Serialization and parse failures become
 * SessionException, while transport failures pass through from the HttpClient as ConnectException.
 */
package app.session2;

import app.sdk.Monitor;
import app.session2.info.AppInfo;
import app.session2.model.AppConfig;
import app.session2.model.ErrorResponse;
import app.session2.model.SessionInfo;
import app.session2.model.SessionStartRequest;
import app.events.db.EventsRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HttpSessionStarter implements SessionStarter {
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final String token;
    private final List<Monitor> plugins;
    private final SessionInfoProvider sessionInfoProvider;
    private final EventsRepository eventsStorage;
    private final AppInfo appInfo;
    private final PayloadProvider payloadProvider;

    /**
     * Supplies the bytes placed in the start request; they are passed through unchanged.
     */
    public interface PayloadProvider {
        byte[] provideBytes();
    }

    public HttpSessionStarter(HttpClient httpClient,
                              SessionInfoProvider sessionInfoProvider,
                              EventsRepository eventsStorage,
                              AppInfo appInfo,
                              PayloadProvider payloadProvider,
                              List<Monitor> plugins,
                              ObjectMapper objectMapper,
                              String token) {
        this.httpClient = httpClient;
        this.token = token;
        this.objectMapper = objectMapper;
        this.plugins = plugins;
        this.sessionInfoProvider = sessionInfoProvider;
        this.eventsStorage = eventsStorage;
        this.appInfo = appInfo;
        this.payloadProvider = payloadProvider;
    }

    /**
     * Never returns normally; the AppConfig return type only lets startSession write return
     * parseError(...). A status of 500 or above throws ServerErrorException without reading the
     * body; otherwise the body is parsed as ErrorResponse for its type, and an unparsable body,
     * such as an HTML 404 page, gives UNKNOWN.
     */
    private AppConfig parseError(String response, int statusCode) throws ApiException {
        if (statusCode >= 500) {
            throw new ServerErrorException();
        }
        try {
            ErrorResponse errorResponseModel = objectMapper.readValue(response, ErrorResponse.class);
            throw new ApiException(errorResponseModel.getErrorType(), statusCode);
        } catch (IOException e) {
            throw new ApiException(ErrorResponse.ErrorType.UNKNOWN, statusCode);
        }
    }

    /**
     * The stored batch count is read while the request is built, so it reflects rows saved before
     * this start.
     */
    private SessionStartRequest buildStartRequest(String processId, SessionInfo sessionInfo, byte[] payload) {
        final List<SessionStartRequest.PluginInfo> pluginInfos = toPluginInfos(plugins);
        return new SessionStartRequest(token, processId, payload, sessionInfo, pluginInfos,
                appInfo.getMetadata(), eventsStorage.getStorageInfo(), 2);
    }

    private String userAgent(SessionInfo sessionInfo) {
        // Example: platform android and OS version 13 give "CyraRix/1.3.7 (android-13)".
        return String.format(Locale.US, "CyraRix/%s (%s-%s)", "1.3.7", sessionInfo.platform, sessionInfo.osVersion);
    }

    /**
     * Catches Throwable, so even runtime errors from Jackson reach callers as SessionException.
     */
    private String serialize(SessionStartRequest request) throws SessionException {
        try {
            return objectMapper.writeValueAsString(request);
        } catch (Throwable e) {
            throw new SessionException("Serialization start session request failed", e);
        }
    }

    /**
     * Each monitor is reported as enabled, in list order.
     */
    private static List<SessionStartRequest.PluginInfo> toPluginInfos(List<Monitor> monitors) {
        final List<SessionStartRequest.PluginInfo> result = new LinkedList<>();
        for (Monitor module : monitors) {
            result.add(new SessionStartRequest.PluginInfo(module.getId(), true));
        }
        return result;
    }

    private AppConfig parseSessionResponse(String json) throws SessionException {
        try {
            return objectMapper.readValue(json, AppConfig.class);
        } catch (IOException e) {
            throw new SessionException("Deserialization response failed", e);
        }
    }

    @Override
    public AppConfig startSession(String processId) throws ConnectException, ApiException, SessionException {
        String requestUrl = "sessions/start";

        // With DeviceSessionInfoProvider this is the cached object, so repeated starts reuse the
        // same device description.
        final SessionInfo sessionInfo = sessionInfoProvider.getSessionInfo();
        final SessionStartRequest request = buildStartRequest(
                processId,
                sessionInfo,
                payloadProvider.provideBytes()
        );
        final String json = serialize(request);
        final Map<String, String> headers = Collections.singletonMap("User-Agent", userAgent(sessionInfo));
        // The path is relative, and JsonHttpClient resolves it against its base URL.
        final HttpResponse response = httpClient.put(requestUrl, headers, json);

        // Only exactly 200 counts as success; 201 or 204 also go to parseError.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return parseError(response.getBody(), response.getStatusCode());
        }
        return parseSessionResponse(response.getBody());
    }
}
