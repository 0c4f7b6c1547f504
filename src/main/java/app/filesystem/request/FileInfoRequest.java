package app.filesystem.request;

import app.filesystem.result.FileInfoResult;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.get-file-info"; answered with the metadata of the file at path.
 */
@RequestType("file-system.get-file-info")
public final class FileInfoRequest implements AnsRequest<FileInfoResult> {
    /**
     * The answer comes wrapped in FileInfoResult under the key file.
     */
    @JsonProperty("path")
    public String path;
}
