package app.session2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Body of the session start. processId is the previous session's token, null on a first start.
 */
public final class SessionStartRequest {
    @JsonProperty("token")
    public final String token;
    @JsonProperty("processId")
    public final String processId;
    /**
     * A byte array, which Jackson writes as a base64 string rather than a number array.
     */
    @JsonProperty("payload")
    public final byte[] payload;
    @JsonProperty("sessionInfo")
    public final SessionInfo sessionInfo;
    @JsonProperty("plugins")
    public final List<PluginInfo> plugins;
    @JsonProperty("metadata")
    public final Map<String, String> metadata;
    @JsonProperty("storageInfo")
    public final Map<String, Long> storageInfo;
    /**
     * A primitive int, so it is always written, as 0 when the caller passes nothing better.
     */
    @JsonProperty("protocolVersion")
    public final int protocolVersion;

    public SessionStartRequest(String token, String processId, byte[] payload, SessionInfo sessionInfo,
                               List<PluginInfo> plugins, Map<String, String> metadata,
                               Map<String, Long> storageInfo, int protocolVersion) {
        this.token = token;
        this.processId = processId;
        // The array, list and maps are kept without copying, so later changes by the caller show
        // up in the request.
        this.payload = payload;
        this.sessionInfo = sessionInfo;
        this.plugins = plugins;
        this.metadata = metadata;
        this.storageInfo = storageInfo;
        this.protocolVersion = protocolVersion;
    }

    public static final class PluginInfo {
        @JsonProperty("id")
        public final String id;
        @JsonProperty("enabled")
        public final boolean enabled;

        public PluginInfo(String id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
        }
    }
}
