/*
 * Request "shared-prefs.get-files" has no fields of its own; its answer, GetFilesResponse, wraps
 * the list of preference files under a "files" JSON key.
 */
package app.prefs.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.models.SharedPrefsFile;

import java.util.List;

@RequestType("shared-prefs.get-files")
public final class GetFilesRequest implements AnsRequest<GetFilesRequest.GetFilesResponse> {

    public static final class GetFilesResponse {
        @JsonProperty("files")
        public final List<SharedPrefsFile> files;

        public GetFilesResponse(List<SharedPrefsFile> files) {
            this.files = files;
        }
    }
}
