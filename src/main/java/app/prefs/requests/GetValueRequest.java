/*
 * Request "shared-prefs.get-value" asks for one key in one named file. GetValueResponse returns
 * the file name and key alongside the TypedValue, so a caller can match each answer to its
 * question; the value carries both data and type tag.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.models.TypedValue;

@RequestType("shared-prefs.get-value")
public final class GetValueRequest implements AnsRequest<GetValueRequest.GetValueResponse> {
    @JsonProperty("fileName")
    public String fileName;
    @JsonProperty("key")
    public String key;

    public static final class GetValueResponse {
        @JsonProperty("fileName")
        public String fileName;
        @JsonProperty("key")
        public final String key;
        @JsonProperty("value")
        public final TypedValue value;

        public GetValueResponse(String fileName, String key, TypedValue value) {
            this.fileName = fileName;
            this.key = key;
            this.value = value;
        }
    }
}
