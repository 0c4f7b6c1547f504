package app.filesystem.handler;

import app.filesystem.FileSystemRoot;
import app.filesystem.RootResolver;
import app.filesystem.index.FileEntry;
import app.filesystem.index.FileIndex;
import app.filesystem.model.FileInfo;
import app.filesystem.request.DirectoryListRequest;
import app.filesystem.result.DirectoryListResult;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.util.CollectionUtils;
import app.session.SessionException;

import java.io.File;
import java.util.List;

/**
 * Lists either the virtual top level of roots or a real directory's contents.
 */
public class DirectoryListHandler implements RequestHandler<DirectoryListRequest, DirectoryListResult> {
    private final FileIndex fileIndex;
    private final RootResolver roots;

    public DirectoryListHandler(RootResolver roots, FileIndex fileIndex) {
        this.roots = roots;
        this.fileIndex = fileIndex;
    }

    private DirectoryListResult toListResult(List<FileEntry> entries) {
        List<FileInfo> items = CollectionUtils.map(entries, new CollectionUtils.Mapper<FileEntry, FileInfo>() {
            @Override
            public FileInfo apply(FileEntry item) {
                return item.toInfo();
            }
        });
        return new DirectoryListResult(items);
    }

    /**
     * Each root appears as an entry named by its display name, not by the directory's own name.
     */
    private DirectoryListResult fromRoots(List<FileSystemRoot> target) {
        List<FileEntry> entries = CollectionUtils.map(target, new CollectionUtils.Mapper<FileSystemRoot, FileEntry>() {
            @Override
            public FileEntry apply(FileSystemRoot item) {
                FileEntry entry = fileIndex.entry(item.directory).child(item.name);
                // Drop the size if the root is not readable
                return item.canRead() ? entry : entry.withSize(null);
            }
        });

        return toListResult(entries);
   }

    @Override
    public void handle(int id,
                       DirectoryListRequest request,
                       Responder<DirectoryListResult> responder) throws SessionException {
        DirectoryListResult result;
        // "/" means the virtual listing of roots, not the filesystem root, so it bypasses path
        // resolution.
        if ("/".equals(request.path)) {
            result = fromRoots(roots.getRoots());
        } else {
            File target = roots.getReadableFile(request.path);

            // Only existence is checked; a path that is a file is passed to the index listing as
            // is.
            if (!target.exists()) {
                throw new SessionException("Folder does not exist");
            }

            List<FileEntry> entries = this.fileIndex.list(target);
            result = toListResult(entries);
        }

        responder.respond(result);
    }

}
