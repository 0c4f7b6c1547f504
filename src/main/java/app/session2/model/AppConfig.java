package app.session2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to a session start: the session, its token and where its socket connects.
 */
public final class AppConfig {
    @JsonProperty("sessionId")
    public int sessionId;
    @JsonProperty("token")
    public String token;
    @JsonProperty("baseUrl")
    public String baseUrl;
    @JsonProperty("connectionToken")
    public String connectionToken;
}
