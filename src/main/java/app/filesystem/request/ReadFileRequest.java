package app.filesystem.request;

import app.filesystem.result.ReadFileResult;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.read-file"; answered with the whole content of the file at path.
 */
@RequestType("file-system.read-file")
public final class ReadFileRequest implements AnsRequest<ReadFileResult> {
    /**
     * The whole file comes back in one answer, whatever its size.
     */
    @JsonProperty("path")
    public String path;
}
