/*
 * Holds an exclusive java.nio FileLock on a lock file for as long as the object stays open. The
 * constructor creates any missing parent folders, opens the file for writing and blocks in lock()
 * until other processes let go. close releases the lock before closing the stream.
 */
package com.galdetix.magician.loader.shareutil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * An exclusive lock on a lock file, held across processes until close.
 */
public class SharePatchInfoLock implements Closeable {
    private final FileOutputStream out;
    private final FileLock lock;

    private SharePatchInfoLock(File lockFile) throws IOException {
        File parent = lockFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Opening without append truncates the lock file; only its lock is used, never its
        // contents.
        out = new FileOutputStream(lockFile);
        FileLock locked;
        try {
            locked = out.getChannel().lock();
        } catch (IOException | RuntimeException e) {
            // If locking fails, the stream is closed so no file handle is left open, and the same
            // exception is rethrown.
            out.close();
            throw e;
        }
        lock = locked;
    }

    public static SharePatchInfoLock getFileLock(File lockFile) throws IOException {
        return new SharePatchInfoLock(lockFile);
    }

    @Override
    public void close() throws IOException {
        try {
            lock.release();
        } finally {
            out.close();
        }
    }
}
