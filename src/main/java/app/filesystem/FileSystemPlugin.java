package app.filesystem;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.sdk.Monitor;
import app.rpc.handler.RequestRouter;
import app.filesystem.handler.DeleteFileHandler;
import app.filesystem.handler.DirectoryCreateHandler;
import app.filesystem.handler.DirectoryListHandler;
import app.filesystem.handler.FileCreateHandler;
import app.filesystem.handler.FileInfoHandler;
import app.filesystem.handler.FileRenameHandler;
import app.filesystem.handler.ReadFileHandler;
import app.filesystem.index.FileIndex;
import app.filesystem.index.FileIndexFactory;
import app.filesystem.index.FileStore;
import app.filesystem.index.FileStoreImpl;
import app.filesystem.request.DeleteFileRequest;
import app.filesystem.request.DirectoryCreateRequest;
import app.filesystem.request.DirectoryListRequest;
import app.filesystem.request.FileCreateRequest;
import app.filesystem.request.FileInfoRequest;
import app.filesystem.request.FileRenameRequest;
import app.filesystem.request.ReadFileRequest;
import app.cache.CacheStorage;
import app.sdk.internal.core.channel.EventChannel;
import com.cyrarix.sdk.core.message.EventPublisher;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Exposes the app data directory and external storage roots to remote file operations, all
 * confined by RootResolver.
 */
public class FileSystemPlugin extends Monitor {
    private final FileStore fileStore = new FileStoreImpl();
    private final FileIndex fileIndex = FileIndexFactory.create(fileStore);

    private RootResolver resolver;

    /**
     * With several directories of one kind, the directory name disambiguates them, e.g.
     * "ExternalCacheDirectory (cache)".
     */
    private String formatRootName(String rootName, String dirName, boolean singleRoot) {
        return singleRoot ? rootName : String.format(Locale.US, "%s (%s)", rootName, dirName);
    }

    // Build file system roots: data directory and external storages
    private List<FileSystemRoot> buildRoots(Context context) {
        // The data directory always comes first, so it is matched first when roots overlap.
        List<FileSystemRoot> result = new LinkedList<>();
        result.add(DataDirectoryRoot.create(context));
        result.addAll(externalRoots(context));
        return result;
    }

    // Create FileSystemRoot instances for passed root dirs.
    // Root will be named in "Root (dir_name)" format if there is more roots than one.
    private List<FileSystemRoot> rootsFrom(Context context, File[] roots, String namePrefix) {
        // A null or empty array from the platform yields no roots rather than an error.
        if (roots == null || roots.length == 0) return Collections.emptyList();

        List<FileSystemRoot> result = new LinkedList<>();
        boolean singleRoot = roots.length == 1;
        for (File dir : roots) {
            // Platform arrays may hold null entries for unavailable volumes; those are skipped but
            // still count toward singleRoot.
            if (dir == null) continue;

            String name = formatRootName(namePrefix, dir.getName(), singleRoot);
            result.add(new ExternalStorageRoot(context, name, dir));
        }
        return result;
    }

    private List<FileSystemRoot> externalRoots(Context context) {
        List<FileSystemRoot> result = new LinkedList<>();

        // From API 29 external roots are only added in legacy storage mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) return result;

        // getExternalMediaDirs needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.addAll(rootsFrom(context, context.getExternalMediaDirs(), "ExternalMediaDirectory"));
        }

        // getExternalCacheDirs needs API 19; older versions offer only the single primary cache
        // directory, which may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result.addAll(rootsFrom(context, context.getExternalCacheDirs(), "ExternalCacheDirectory"));
        } else {
            File cache = context.getExternalCacheDir();
            if (cache != null) {
                result.add(new ExternalStorageRoot(context, "ExternalCacheDirectory", cache));
            }
        }

        // Passing false means this root always consults the runtime permission state.
        result.add(new ExternalStorageRoot(
                context,
                "ExternalStorageDirectory",
                Environment.getExternalStorageDirectory(),
                false //Forces permission checking for Android 4.4-9.0
        ));

        return result;
    }

    @Override
    protected void init(Context context,
                        RequestRouter router,
                        EventPublisher eventPublisher,
                        EventChannel channel,
                        CacheStorage cacheStorage) {
        super.init(context, router, eventPublisher, channel, cacheStorage);

        // Roots are fixed at init; storage mounted later is not seen until the plugin is
        // reinitialised.
        resolver = new RootResolver(buildRoots(context));
    }

    @Override
    public String getId() {
        return "file-system";
    }

    @Override
    protected void start() {
        // Mutating operations use callbacks and return no payload, while queries respond with
        // results.
        registerRequestHandler(DirectoryListRequest.class, new DirectoryListHandler(resolver, fileIndex));
        registerRequestHandler(FileInfoRequest.class, new FileInfoHandler(resolver, fileStore));
        registerRequestCallback(FileRenameRequest.class, new FileRenameHandler(resolver));
        registerRequestCallback(DeleteFileRequest.class, new DeleteFileHandler(resolver));
        registerRequestHandler(ReadFileRequest.class, new ReadFileHandler(resolver));
        registerRequestHandler(FileCreateRequest.class, new FileCreateHandler(resolver, fileIndex));
        registerRequestHandler(DirectoryCreateRequest.class, new DirectoryCreateHandler(resolver, fileIndex));
    }
}
