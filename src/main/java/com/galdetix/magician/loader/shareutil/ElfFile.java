/*
 * Validates an ELF file's identification and header while opening it and keeps the file open for
 * the caller, who must close it. getFileType checks only the four magic bytes; the constructor
 * also checks class, byte order, version and that the section header table fits in the file.
 */
package com.galdetix.magician.loader.shareutil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads and checks the header of an ELF file, the format of optimized dex code on ART.
 */
public class ElfFile implements Closeable {
    public static final int FILE_TYPE_OTHERS = -1;
    public static final int FILE_TYPE_ELF = 1;

    private final RandomAccessFile file;

    /** FILE_TYPE_ELF when the file starts with the ELF magic. */
    public static int getFileType(File file) throws IOException {
        byte[] magic = new byte[4];
        FileInputStream in = new FileInputStream(file);
        try {
            // A short read counts as not ELF.
            if (in.read(magic) == 4 && magic[0] == 0x7F && magic[1] == 'E' && magic[2] == 'L' && magic[3] == 'F') {
                return FILE_TYPE_ELF;
            }
            return FILE_TYPE_OTHERS;
        } finally {
            SharePatchFileUtil.closeQuietly(in);
        }
    }

    /** Throws when the header is not a well-formed 32 or 64 bit ELF header. */
    public ElfFile(File path) throws IOException {
        file = new RandomAccessFile(path, "r");
        try {
            byte[] ident = new byte[64];
            file.readFully(ident, 0, 16);
            // Byte 4 is the class (1 for 32-bit, 2 for 64-bit), byte 5 the byte order (1 little-,
            // 2 big-endian), byte 6 the version, which must be 1.
            int elfClass = ident[4];
            int data = ident[5];
            if (getFileType(path) != FILE_TYPE_ELF || (elfClass != 1 && elfClass != 2) || (data != 1 && data != 2) || ident[6] != 1) {
                throw new IOException("bad elf identification in " + path);
            }
            boolean is64 = elfClass == 2;
            // The rest of the header: 36 more bytes for a 52-byte 32-bit header, 48 for a 64-byte
            // 64-bit one; a file too short throws EOFException.
            file.readFully(ident, 16, is64 ? 48 : 36);
            ByteBuffer header = ByteBuffer.wrap(ident).order(data == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            long sectionHeaders = is64 ? header.getLong(40) : header.getInt(32) & 0xFFFFFFFFL;
            int sectionSize = header.getShort(is64 ? 58 : 46) & 0xFFFF;
            int sectionCount = header.getShort(is64 ? 60 : 48) & 0xFFFF;
            // e.g. a table at offset 4096 with 10 entries of 64 bytes must end by byte 4736; the
            // long cast keeps 65535 × 65535 from overflowing an int.
            if (header.getInt(20) != 1 || sectionHeaders + (long) sectionSize * sectionCount > file.length()) {
                throw new IOException("bad elf header in " + path);
            }
        } catch (IOException e) {
            // Closed before rethrowing so a rejected file leaves no open handle.
            file.close();
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
