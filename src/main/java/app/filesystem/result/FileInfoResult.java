package app.filesystem.result;

import app.filesystem.model.FileInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a file info request.
 */
public final class FileInfoResult {
    @JsonProperty("file")
    public final FileInfo file;

    public FileInfoResult(FileInfo file) {
        this.file = file;
    }
}
