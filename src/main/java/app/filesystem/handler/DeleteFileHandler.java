package app.filesystem.handler;

import app.filesystem.RootResolver;
import app.filesystem.request.DeleteFileRequest;
import app.rpc.handler.CommandCallback;
import app.rpc.handler.CommandHandler;
import app.session.SessionException;

import java.io.File;
import java.nio.file.Files;

public class DeleteFileHandler implements CommandHandler<DeleteFileRequest> {
    private final RootResolver roots;

    public DeleteFileHandler(RootResolver roots) {
        this.roots = roots;
    }

    /**
     * Deletes children first, since a non-empty directory cannot be deleted. A failed child still
     * lets its siblings be tried, but the parent is then kept. A symbolic link is deleted itself,
     * never followed, so the deletion stays inside the root.
     */
    private boolean deleteRecursively(File file) {
        if (!file.isDirectory() || Files.isSymbolicLink(file.toPath())) return file.delete();

        File[] files = file.listFiles();
        // An unreadable directory (null listing) is treated as empty and deleted directly.
        if (files == null || files.length == 0) return file.delete();

        boolean result = true;
        for (File child : files) result &= deleteRecursively(child);
        return result && file.delete();
    }

    @Override
    public void handle(int id, DeleteFileRequest request, CommandCallback callback) throws SessionException {
        // Write permission is required because the deletion modifies the root.
        File target = roots.getWritableFile(request.path);

        FileChecks.assertExists(target);

        if (!deleteRecursively(target)) {
            throw new SessionException("File deleting was failed");
        }

        callback.complete();
    }
}
