/*
 * Request "shared-prefs.delete-file" carries the name of the file to delete, and its type
 * parameter binds the answer to DeleteFileResponse, which repeats that name. Unlike the response
 * field, the request field is not final, so Jackson can assign it.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("shared-prefs.delete-file")
public final class DeleteFileRequest implements AnsRequest<DeleteFileRequest.DeleteFileResponse> {
    @JsonProperty("fileName")
    public String fileName;

    public static final class DeleteFileResponse {
        @JsonProperty("fileName")
        public final String fileName;

        public DeleteFileResponse(String fileName) {
            this.fileName = fileName;
        }
    }
}
