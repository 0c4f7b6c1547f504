package app.filesystem.result;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The whole content of a read file; the array is stored as given.
 */
public final class ReadFileResult {
    @JsonProperty("content")
    public final byte[] content;

    public ReadFileResult(byte[] content) {
        this.content = content;
    }
}
