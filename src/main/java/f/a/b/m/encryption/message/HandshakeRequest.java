/*
 * Handshake request carrying a client id and raw handshake bytes in JSON. The nested response
 * returns handshake bytes under the same JSON key, which Jackson writes as a base64 string by
 * default.
 */
package f.a.b.m.encryption.message;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("encryption.ss-handshake")
public final class HandshakeRequest implements AnsRequest<HandshakeRequest.HandshakeResponse> {

    @JsonProperty("handshake")
    public byte[] handshake;

    @JsonProperty("clientId")
    public String clientId;

    public static class HandshakeResponse {

        @JsonProperty("handshake")
        public final byte[] handshake;

        public HandshakeResponse(byte[] handshake) {
            this.handshake = handshake;
        }
    }
}
