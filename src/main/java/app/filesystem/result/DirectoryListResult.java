package app.filesystem.result;

import app.filesystem.model.FileInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer to a directory listing; the list is stored as given.
 */
public final class DirectoryListResult {
    @JsonProperty("files")
    public final List<FileInfo> files;

    public DirectoryListResult(List<FileInfo> files) {
        this.files = files;
    }
}
