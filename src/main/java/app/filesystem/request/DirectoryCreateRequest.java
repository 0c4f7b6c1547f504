package app.filesystem.request;

import app.filesystem.model.FileInfo;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.create-directory"; answered with the new directory's FileInfo.
 */
@RequestType("file-system.create-directory")
public final class DirectoryCreateRequest implements AnsRequest<FileInfo> {
    /**
     * The answer's FileInfo describes the directory that was created.
     */
    @JsonProperty("path")
    public String path;
}
