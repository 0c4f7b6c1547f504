package app.filesystem.handler;

import app.filesystem.RootResolver;
import app.filesystem.request.ReadFileRequest;
import app.filesystem.result.ReadFileResult;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.session.SessionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Returns the whole file in one response, so size is bounded by assertDownloadable first.
 */
public class ReadFileHandler implements RequestHandler<ReadFileRequest, ReadFileResult> {
    private final RootResolver roots;

    public ReadFileHandler(RootResolver roots) {
        this.roots = roots;
    }

    private byte[] readBytes(File target) throws IOException {
        // The cast is safe only because files over 40 MiB were rejected earlier.
        byte[] bytes = new byte[(int) target.length()];
        try (FileInputStream inputStream = new FileInputStream(target)) {
            // A single read is relied on to fill the buffer.
            inputStream.read(bytes);
        }
        return bytes;
    }

    @Override
    public void handle(int id, ReadFileRequest request, Responder<ReadFileResult> responder) throws SessionException {
        File target = roots.getReadableFile(request.path);

        FileChecks.assertExists(target);
        // Rejects directories and oversized files before any bytes are allocated.
        FileChecks.assertDownloadable(target);

        try {
            responder.respond(new ReadFileResult(readBytes(target)));
        } catch (IOException e) {
            // I/O failure is reported through the responder instead of a thrown session error.
            responder.fail(e);
        }
    }
}
