/*
 * JSON message pairing a client id with key bytes.
 */
package f.a.b.m.encryption.message;

import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("encryption.sdkc-key")
public final class SdkKeyRequest {

    /**
     * The JSON property name differs from the Java field name.
     */
    @JsonProperty("sdkckey")
    public byte[] sdkKey;

    @JsonProperty("clientId")
    public String clientId;
}
