/*
 * Request "shared-prefs.delete-value" addresses one key inside one named preference file through
 * public mutable fields that Jackson fills. Its answer type, DeleteValueResponse, returns the same
 * file name and key.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("shared-prefs.delete-value")
public final class DeleteValueRequest implements AnsRequest<DeleteValueRequest.DeleteValueResponse> {
    @JsonProperty("fileName")
    public String fileName;
    @JsonProperty("key")
    public String key;

    public static final class DeleteValueResponse {
        @JsonProperty("fileName")
        public final String fileName;
        @JsonProperty("key")
        public final String key;

        public DeleteValueResponse(String fileName, String key) {
            this.fileName = fileName;
            this.key = key;
        }
    }
}
