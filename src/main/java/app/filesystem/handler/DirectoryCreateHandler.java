package app.filesystem.handler;

import app.filesystem.RootResolver;
import app.filesystem.index.FileIndex;
import app.filesystem.model.FileInfo;
import app.filesystem.request.DirectoryCreateRequest;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.session.SessionException;

import java.io.File;

/**
 * Creates a single directory level; parents are not created.
 */
public class DirectoryCreateHandler implements RequestHandler<DirectoryCreateRequest, FileInfo> {
    private final RootResolver roots;
    private final FileIndex fileIndex;

    public DirectoryCreateHandler(RootResolver roots, FileIndex fileIndex) {
        this.roots = roots;
        this.fileIndex = fileIndex;
    }

    @Override
    public void handle(int id, DirectoryCreateRequest request, Responder<FileInfo> responder) throws SessionException {
        File target = roots.getWritableFile(request.path);

        // Checked first so an existing path gives a clear message instead of a mkdir failure.
        FileChecks.assertNotExists(target);

        if (!target.mkdir()) {
            throw new SessionException("Making directory is failed");
        }

        responder.respond(fileIndex.entry(target).toInfo());
    }
}
