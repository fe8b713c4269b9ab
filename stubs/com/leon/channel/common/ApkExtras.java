// Stand-in for VasDolly (com.leon.channel): where an APK keeps its channel and other id-values. Here they are
// "key=value" lines in the zip comment, behind a magic word, so a plain-Java copy can read, add and strip them.
package com.leon.channel.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApkExtras {
    public static final String CHANNEL_KEY = "channel";
    private static final String MAGIC = "ltlovezh";
    private static final int EOCD_SIZE = 22;

    private ApkExtras() {
    }

    /** The values kept in the APK, or null when the file is no zip. */
    public static Map<String, String> read(File apk) {
        byte[] bytes = readAll(apk);
        int eocd = bytes == null ? -1 : findEocd(bytes);
        if (eocd < 0) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        String comment = new String(bytes, eocd + EOCD_SIZE, bytes.length - eocd - EOCD_SIZE, StandardCharsets.UTF_8);
        if (comment.endsWith(MAGIC)) {
            for (String line : comment.substring(0, comment.length() - MAGIC.length()).split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    values.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        }
        return values;
    }

    /** Writes a copy of the APK (it may be the same file) holding just these values; false when the input is no zip. */
    public static boolean write(File in, File out, Map<String, String> values) {
        byte[] bytes = readAll(in);
        int eocd = bytes == null ? -1 : findEocd(bytes);
        if (eocd < 0 || out == null) {
            return false;
        }
        StringBuilder comment = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            comment.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        byte[] tail = values.isEmpty() ? new byte[0] : comment.append(MAGIC).toString().getBytes(StandardCharsets.UTF_8);
        if (tail.length > 0xffff) {
            return false;
        }
        bytes[eocd + 20] = (byte) tail.length;
        bytes[eocd + 21] = (byte) (tail.length >> 8);
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(bytes, 0, eocd + EOCD_SIZE);
            os.write(tail);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** The offset of the end-of-central-directory record whose comment runs to the end of the file, or -1. */
    private static int findEocd(byte[] b) {
        for (int i = b.length - EOCD_SIZE; i >= 0 && i >= b.length - EOCD_SIZE - 0xffff; i--) {
            if (b[i] == 0x50 && b[i + 1] == 0x4b && b[i + 2] == 0x05 && b[i + 3] == 0x06) {
                int len = (b[i + 20] & 0xff) | (b[i + 21] & 0xff) << 8;
                if (i + EOCD_SIZE + len == b.length) {
                    return i;
                }
            }
        }
        return -1;
    }
}
