package app.filesystem.handler;

import app.filesystem.RootResolver;
import app.filesystem.index.FileIndex;
import app.filesystem.model.FileInfo;
import app.filesystem.request.FileCreateRequest;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.session.SessionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Creates a new file with given content, refusing to overwrite.
 */
public class FileCreateHandler implements RequestHandler<FileCreateRequest, FileInfo> {
    private final RootResolver roots;
    private final FileIndex fileIndex;

    public FileCreateHandler(RootResolver roots, FileIndex fileIndex) {
        this.roots = roots;
        this.fileIndex = fileIndex;
    }

    private void writeBytes(File target, byte[] content) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(target)) {
            outputStream.write(content);
        }
    }

    @Override
    public void handle(int id, FileCreateRequest request, Responder<FileInfo> responder) throws SessionException {
        File target = roots.getWritableFile(request.path);

        // Early check for a clear message; createNewFile below still guards against a race.
        FileChecks.assertNotExists(target);

        try {
            if (!target.createNewFile()) {
                throw new SessionException("An error occurred during file creation");
            }

            // If writing fails, the newly created file is left in place and the error is sent to
            // the client.
            writeBytes(target, request.content);

            responder.respond(fileIndex.entry(target).toInfo());
        } catch (IOException e) {
            responder.fail(e);
        }
    }
}
