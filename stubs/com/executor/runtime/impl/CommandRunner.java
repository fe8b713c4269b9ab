// Stand-in for the patch runner the upgrade SDK calls (com.executor.runtime.impl): applies a bsdiff patch (BSDIFF40,
// bzip2 blocks) to the old file and writes the new one.
package com.executor.runtime.impl;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class CommandRunner {
    private CommandRunner() {
    }

    public static void run(String oldFile, String patchFile, String newFile) throws IOException {
        byte[] old = Files.readAllBytes(Paths.get(oldFile));
        byte[] patch = Files.readAllBytes(Paths.get(patchFile));
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
            throw new IOException("not a BSDIFF40 patch");
        }
        long ctrlLen = offt(patch, 8);
        long diffLen = offt(patch, 16);
        long newSize = offt(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch");
        }
        DataInputStream ctrl = block(patch, 32, ctrlLen);
        DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
        DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
        byte[] out = new byte[(int) newSize];
        byte[] triple = new byte[24];
        int oldPos = 0;
        int newPos = 0;
        while (newPos < newSize) {
            ctrl.readFully(triple);
            long add = offt(triple, 0);
            long copy = offt(triple, 8);
            long seek = offt(triple, 16);
            if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
                throw new IOException("corrupt patch");
            }
            diff.readFully(out, newPos, (int) add);
            for (int i = 0; i < add; i++) {
                if (oldPos + i >= 0 && oldPos + i < old.length) {
                    out[newPos + i] += old[oldPos + i];
                }
            }
            newPos += add;
            oldPos += add;
            extra.readFully(out, newPos, (int) copy);
            newPos += copy;
            oldPos += seek;
        }
        try (FileOutputStream os = new FileOutputStream(newFile)) {
            os.write(out);
        }
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        InputStream raw = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new BZip2CompressorInputStream(raw));
    }

    /** bsdiff's signed 64-bit little-endian number: sign in the top bit, magnitude in the rest. */
    private static long offt(byte[] b, int at) {
        long y = b[at + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = y * 256 + (b[at + i] & 0xff);
        }
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }
}
