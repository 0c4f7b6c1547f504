package app.filesystem.request;

import app.filesystem.result.DirectoryListResult;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.list-directory"; the path "/" lists the roots themselves.
 */
@RequestType("file-system.list-directory")
public final class DirectoryListRequest implements AnsRequest<DirectoryListResult> {
    /**
     * The value "/" does not name a directory; it lists the roots instead.
     */
    @JsonProperty("path")
    public String path;
}
