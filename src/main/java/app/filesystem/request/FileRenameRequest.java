package app.filesystem.request;

import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.rename-file"; newName is joined onto the parent of path. The answer carries
 * no value.
 */
@RequestType("file-system.rename-file")
public final class FileRenameRequest {
    @JsonProperty("path")
    public String path;
    @JsonProperty("newName")
    public String newName;
}
