package app.filesystem.request;

import app.filesystem.model.FileInfo;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request "file-system.create-file" writes content to a new file at path; answered with its
 * FileInfo.
 */
@RequestType("file-system.create-file")
public final class FileCreateRequest implements AnsRequest<FileInfo> {
    @JsonProperty("path")
    public String path;
    @JsonProperty("content")
    public byte[] content;
}
