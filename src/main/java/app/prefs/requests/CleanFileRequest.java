/*
 * Request "shared-prefs.clean-file" names one preference file, and its AnsRequest type parameter
 * ties it to CleanFileResponse, which echoes that name back. The request field is public and
 * non-final, so Jackson can set it directly.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("shared-prefs.clean-file")
public final class CleanFileRequest implements AnsRequest<CleanFileRequest.CleanFileResponse> {
    @JsonProperty("fileName")
    public String fileName;

    public static final class CleanFileResponse {
        @JsonProperty("fileName")
        public final String fileName;

        public CleanFileResponse(String fileName) {
            this.fileName = fileName;
        }
    }
}
