package app.filesystem.request;

import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.delete-file" removes path, a directory with all its contents; the answer
 * carries no value.
 */
@RequestType("file-system.delete-file")
public final class DeleteFileRequest {
    /**
     * Not an AnsRequest, since this request answers with no value.
     */
    @JsonProperty("path")
    public String path;
}
