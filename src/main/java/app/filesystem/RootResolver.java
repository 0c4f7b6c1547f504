package app.filesystem;

import app.filesystem.error.InvalidPathException;
import app.filesystem.error.PermissionDeniedException;

import java.io.File;
import java.util.List;

/**
 * Confines client paths to the configured roots and applies the matching root's permission.
 */
public class RootResolver {
    private final List<FileSystemRoot> roots;

    public RootResolver(List<FileSystemRoot> roots) {
        this.roots = roots;
    }

    private File resolve(
            String name,
            String permissionName,
            PermissionCheck permissionCheck) throws InvalidPathException, PermissionDeniedException {
        // The first root containing the path decides; a denied permission there throws even if a
        // later root would allow it.
        for (FileSystemRoot root : roots) {
            if (!root.isUnder(name)) {
                continue;
            }

            if (!permissionCheck.allows(root)) {
                throw new PermissionDeniedException(permissionName);
            }

            // The original path is returned, not the canonical one checked against the root.
            return new File(name);
        }

        // Paths outside every root, or unresolvable ones, are rejected.
        throw new InvalidPathException(name);
    }

    public File getReadableFile(String name) throws InvalidPathException, PermissionDeniedException {
        return resolve(name, "Read", new PermissionCheck() {
            @Override
            public boolean allows(FileSystemRoot root) {
                return root.canRead();
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FileSystemRoot> getRoots() {
        return roots;
    }

    public File getWritableFile(String name) throws InvalidPathException, PermissionDeniedException {
        return resolve(name, "Write", new PermissionCheck() {
            @Override
            public boolean allows(FileSystemRoot root) {
                return root.canWrite();
            }
        });
    }

    private interface PermissionCheck {
        boolean allows(FileSystemRoot root);
    }
}
