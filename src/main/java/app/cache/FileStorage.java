/*
 * Keeps named byte arrays as files in a per-cache directory under the app's cache directory. Each
 * public operation wraps its work in a FileTask and queues it on a single-thread executor, so
 * operations run one at a time in submission order. A save queued before a load of the same name
 * finishes before the load reads. Callbacks run on the worker thread, while readBytes is also
 * public and reads on the caller's thread.
 */
package app.cache;

import android.content.Context;

import app.util.NamedThreadFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache storage
 * is responsible for saving and loading data in its own directory inside the app's cache directory
 */
final class FileStorage implements CacheStorage {
    /**
     * Holds the directory once resolved; getCacheDirectory fills it under this object's lock, so
     * it is computed at most once per instance.
     */
    private final AtomicReference<File> cachedDir = new AtomicReference<>();
    private final Context context;
    private final String name;
    private final Executor executor;

    FileStorage(Context context, String cacheName) {
        this.context = context;
        this.name = cacheName;
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("cyrarix.cache"));
    }

    /**
     * Runs on whichever thread asks first: clearAll, load and save call it, through fileFor, on
     * the caller's thread before queueing.
     */
    private File getCacheDirectory() {
        synchronized (cachedDir) {
            File directory = cachedDir.get();
            if (directory == null) {
                File cachedirectory = new File(context.getCacheDir(), "cyrarix");
                directory = new File(cachedirectory, name);
                directory.mkdirs();
                cachedDir.set(directory);
            }
            return directory;
        }
    }

    private File fileFor(String name) {
        return new File(getCacheDirectory(), name);
    }

    /**
     * A file that does not exist counts as deleted; only a failed delete of an existing file
     * throws.
     */
    private static void deleteFile(File file) throws CacheException {
        if (file.exists() && !file.delete()) {
            throw new CacheException("Couldn't delete existing file " + file);
        }
    }

    public void clearAll(Callback<Void> callback) {
        executor.execute(new FileTask<Void>(getCacheDirectory(), callback) {
            @Override
            void runTask() throws CacheException {
                // The first entry that cannot be deleted ends the loop, leaves the remaining
                // entries in place and is reported to onFailure instead of onSuccess.
                for (String name : file.list()) {
                    deleteFile(fileFor(name));
                }
                callback.onSuccess(null);
            }
        });
    }

    public void load(String name, Callback<byte[]> callback) {
        executor.execute(new FileTask<byte[]>(fileFor(name), callback) {
            @Override
            void runTask() throws CacheException {
                // readBytes resolves the name back into the same directory; a missing file becomes
                // a CacheException and so reaches onFailure.
                callback.onSuccess(readBytes(file.getName()));
            }
        });
    }

    public void save(String name, final byte[] data, Callback<String> callback) {
        executor.execute(new FileTask<String>(fileFor(name), callback) {
            @Override
            void runTask() throws CacheException, IOException {
                // Deleting first and then requiring createNewFile to succeed means a file that
                // reappears in between fails the save rather than being overwritten.
                deleteFile(file);

                if (!file.createNewFile()) {
                    throw new CacheException("Couldn't create a file " + file);
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(data);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
                // Success is reported only after the stream is closed, so a failure while closing
                // reaches onFailure alone.
                callback.onSuccess(file.getName());
            }
        });
    }

    public byte[] readBytes(String name) throws CacheException {
        File cacheFile = fileFor(name);

        if (!cacheFile.exists()) {
            throw new CacheException("File " + cacheFile + " doesn't exist");
        }

        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            fileInputStream = new FileInputStream(cacheFile);

            byte[] buf = new byte[1024 * 4];

            int n;

            // Reads in 4 KiB chunks; for example a 10000-byte file arrives as 4096, 4096 and 1808
            // bytes, then read returns -1.
            while (true) {
                n = fileInputStream.read(buf);

                if (-1 == n) {
                    break;
                }
                byteArrayOutputStream.write(buf, 0, n);
            }

            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new CacheException(e);
        } finally {
            // A close failure also becomes a CacheException; throwing here replaces the pending
            // return value, so the bytes already read are discarded.
            try {
                byteArrayOutputStream.close();
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Pairs the target file with the callback; subclasses supply only runTask, and run routes what
     * it throws to onFailure.
     */
    private abstract static class FileTask<T> implements Runnable {
        final File file;
        final Callback<T> callback;

        protected FileTask(File file, Callback<T> callback) {
            this.file = file;
            this.callback = callback;
        }

        abstract void runTask() throws CacheException, IOException;

        public final void run() {
            try {
                runTask();
            } catch (CacheException e) {
                callback.onFailure(e);
            } catch (Exception e) {
                callback.onFailure(new CacheException(e));
            }
        }
    }
}
