package app.filesystem.handler;

import app.filesystem.RootResolver;
import app.filesystem.index.FileStore;
import app.filesystem.request.FileInfoRequest;
import app.filesystem.result.FileInfoResult;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.session.SessionException;

import java.io.File;

/**
 * Returns metadata for one existing path; read permission is enough.
 */
public class FileInfoHandler implements RequestHandler<FileInfoRequest, FileInfoResult> {
    private final RootResolver roots;
    private final FileStore fileStore;

    public FileInfoHandler(RootResolver roots, FileStore fileStore) {
        this.roots = roots;
        this.fileStore = fileStore;
    }

    @Override
    public void handle(int id, FileInfoRequest request, Responder<FileInfoResult> responder) throws SessionException {
        File target = roots.getReadableFile(request.path);

        FileChecks.assertExists(target);

        // Metadata comes from the shared store, the same one the file index is built on.
        responder.respond(new FileInfoResult(fileStore.info(target)));
    }
}
