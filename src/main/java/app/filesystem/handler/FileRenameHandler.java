package app.filesystem.handler;

import app.filesystem.RootResolver;
import app.filesystem.request.FileRenameRequest;
import app.rpc.handler.CommandCallback;
import app.rpc.handler.CommandHandler;
import app.session.SessionException;

import java.io.File;

/**
 * Renames within the same parent directory; the new name is joined onto the target's parent.
 */
public class FileRenameHandler implements CommandHandler<FileRenameRequest> {
    private final RootResolver roots;

    public FileRenameHandler(RootResolver roots) {
        this.roots = roots;
    }

    @Override
    public void handle(int id, FileRenameRequest request, CommandCallback callback) throws SessionException {
        File target = roots.getWritableFile(request.path);

        FileChecks.assertExists(target);

        // The destination is resolved separately, so a name that leads outside writable roots is
        // rejected.
        File destination = roots.getWritableFile(new File(target.getParent(), request.newName).getPath());
        if (!target.renameTo(destination)) {
            throw new SessionException("File renaming was failed");
        }

        callback.complete();
    }
}
