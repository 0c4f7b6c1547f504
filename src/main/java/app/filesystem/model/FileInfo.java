package app.filesystem.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One file or directory as sent to the client; size is null where it is withheld.
 */
public final class FileInfo {
    @JsonProperty("name")
    public final String name;
    @JsonProperty("path")
    public final String path;
    /**
     * Boxed so that null can mean the size is withheld.
     */
    @JsonProperty("size")
    public final Long size;
    @JsonProperty("isDirectory")
    public final boolean isDirectory;
    /**
     * Milliseconds since the epoch, as File.lastModified gives them; 0 when unknown.
     */
    @JsonProperty("lastModified")
    public final long lastModified;

    public FileInfo(String name, String path, Long size, boolean isDirectory, long lastModified) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.isDirectory = isDirectory;
        this.lastModified = lastModified;
    }
}
