/*
 * Computes a hex digest of the META-INF/MANIFEST.MF entry inside an archive. getManifestMd5 opens
 * the path as a zip and streams that entry into digestStream. digestStream reads the stream in
 * chunks, feeds them to a MessageDigest, and renders each hash byte as two lowercase hex digits.
 * Any failure yields null rather than an exception.
 */
package com.galdetix.magician.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestDigest {

    public static String getManifestMd5(String path) {
        if (path != null) {
            File file = new File(path);
            // A missing or unreadable file returns null without opening the archive.
            if (file.exists() && file.canRead()) {
                String manifestMd5 = null;
                InputStream manifestIs = null;
                try {
                    ZipFile zipFile = new ZipFile(path);
                    ZipEntry zipEntry = zipFile.getEntry("META-INF/MANIFEST.MF");
                    manifestIs = zipFile.getInputStream(zipEntry);
                    // Any exception, including a missing manifest entry, leaves manifestMd5 null.
                    manifestMd5 = digestStream(manifestIs, 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(manifestIs);
                }
                return manifestMd5;
            }
        }

        return null;
    }

    public static String digestStream(InputStream inputStream, int length) {
        String str = "";

        // A null stream or a non-positive buffer size returns null before any digesting.
        if ((inputStream == null) || (length <= 0)) {
            return null;
        }

        try {

            // If no provider supplies the algorithm named by str, the exception is swallowed below
            // and the method returns null.
            MessageDigest messageDigest = MessageDigest.getInstance(str);
            StringBuilder digest = new StringBuilder(32);

            byte[] buffer = new byte[length];

            int i = 0;
            // read may fill only part of the buffer, so only the first i bytes are fed to the
            // digest.
            while ((i = inputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, i);
            }

            byte[] hash = messageDigest.digest();
            for (int j = 0; j < hash.length; j++) {
                // Adding 256 forces three hex digits, and substring(1) keeps the last two with
                // zero padding: byte 0x0A gives 266, which is "10a", then "0a"; byte -1 gives 511,
                // which is "1ff", then "ff".
                digest.append(Integer.toString((hash[j] & 0xFF) + 256, 16).substring(1));
            }

            return digest.toString();
        } catch (Exception e) {
        }

        return null;
    }

    private static void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
