package app.filesystem;

import java.io.File;
import java.io.IOException;

/**
 * A named directory that paths must fall inside, with per-root read and write rules.
 */
public abstract class FileSystemRoot {
    public final String name;
    public final File directory;

    protected FileSystemRoot(String name, File directory) {
        this.name = name;
        this.directory = directory;
    }

    public abstract boolean canRead();

    /**
     * Canonical paths collapse ".." and symlinks before comparing. The separator suffix keeps
     * "/data/app2" from matching base "/data/app". Resolution failure counts as outside.
     */
    public boolean isUnder(String absolutePath) {
        try {
            String base = directory.getCanonicalPath();
            String target = new File(absolutePath).getCanonicalPath();
            if (target.equals(base)) return true;
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public abstract boolean canWrite();
}
