/*
 * Request "shared-prefs.set-value" carries a file name, a key and a TypedValue to store under that
 * key, all as public mutable fields that Jackson populates. SetValueResponse repeats the same
 * three fields, so the answer states the file, key and value involved.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.models.TypedValue;

@RequestType("shared-prefs.set-value")
public final class SetValueRequest implements AnsRequest<SetValueRequest.SetValueResponse> {
    @JsonProperty("fileName")
    public String fileName;
    @JsonProperty("key")
    public String key;
    @JsonProperty("value")
    public TypedValue value;

    public static final class SetValueResponse {
        @JsonProperty("fileName")
        public final String fileName;
        @JsonProperty("key")
        public final String key;
        @JsonProperty("value")
        public final TypedValue value;

        public SetValueResponse(String fileName, String key, TypedValue value) {
            this.fileName = fileName;
            this.key = key;
            this.value = value;
        }
    }
}
