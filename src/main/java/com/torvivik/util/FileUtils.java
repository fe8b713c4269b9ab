/*
 * Static file helpers: an existence check, whole-file UTF-8 read and overwrite, recursive delete,
 * file and directory sizes, size labels in 1024-based units, and conversion of a URL segment into
 * a file name. Most failures are swallowed: reads return null, writes do nothing and size lookups
 * return 0, so callers cannot tell a missing file from an error. toSafeFileName uses
 * isValidFileNameChar for each character and truncateToByteLength to keep the name within 255
 * UTF-8 bytes.
 */
package com.torvivik.util;

import android.text.TextUtils;

import com.torvivik.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    private static final String LOG_TAG = "FileUtils"; //$NON-NLS-1$
    private static final String DAEMON_TAG = "daemon"; //$NON-NLS-1$
    private static final String LIST_DATA_SUFFIX=".listdata";
    /**
     * Returns false for a null or empty name and for any exception thrown while checking, for
     * example a SecurityException.
     */
    public static boolean fileExists(String fileName){
        boolean tag=false;
        if(!TextUtils.isEmpty(fileName)){
            try {
                tag=new File(fileName).exists();
            } catch (Exception e) {
            }
        }
        return tag;
    }


    /***
     * 写入文件 如果文件已存在将覆盖
     *
     * @param filePath 文件路径
     * @param content 文件内容
     */
    public static void writeFile(String filePath, String content) {
        // new File(null) throws NullPointerException, so unlike writeFile(File) this overload does
        // not tolerate a null path.
        writeFile(new File(filePath), content);
    }
    /***
     * 写入文件 如果文件已存在将覆盖
     *
     * @param file 文件对象
     * @param content 文件内容
     */
    public static void writeFile(File file, String content) {
        // Nothing is written when the file or content is null, or when the missing parent
        // directories cannot be created, and no error is reported.
        if (file != null && content != null) {
            File parentFile = file.getParentFile();
            // A bare relative name has no parent, so it is treated as already having an existing
            // directory.
            boolean filePathExists = parentFile == null || parentFile.exists();
            if (!filePathExists) {
                filePathExists = parentFile.mkdirs();
            }
            if (filePathExists) {
                FileOutputStream outputStream = null;
                try {
                    // FileOutputStream默认情况下，会将写入的内容覆盖原文件
                    outputStream = new FileOutputStream(file, false);
                    // Content is always encoded as UTF-8; an IOException is printed and the file
                    // may be left partly written.
                    outputStream.write(content.getBytes("UTF-8"));
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /***
     * 读取文件
     *
     * @param filePath 文件路径
     */
    public static String readFile(String filePath) {
        // A null path throws NullPointerException here, before readFile(File) can check for null.
        return readFile(new File(filePath));
    }
    /***
     * 读取文件
     *
     * @param file 文件对象
     */
    public static String readFile(File file) {
        String result = null;
        // Returns null for a null or missing file, a directory or a read error; an empty file
        // returns "".
        if (file != null && file.isFile() && file.exists()) {
            FileInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(file);
                outputStream = new ByteArrayOutputStream();
                // The whole file is collected in memory in 1 KB chunks before decoding.
                byte[] c = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(c)) != -1) {
                    outputStream.write(c, 0, len);
                }
                // Decoding happens only after all bytes are read, so a multi-byte character split
                // across two chunks still decodes correctly.
                result = outputStream.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    /**
     * 验证是否是数字
     * @param text
     * @return boolean
     */
    public static boolean isNumeric(String text){
        // "[0-9]*" also matches the empty string, so "" counts as numeric, while signs and decimal
        // points do not; a null text throws NullPointerException.
        Matcher matcher = Pattern.compile("[0-9]*").matcher(text);
        return matcher.matches();
    }
    /**
     * 递归删除整个目录或文件
     * @param file
     */
    public static void deleteRecursively(File file){
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory; individual delete failures are ignored.
        if(file != null){
            if(file.exists()){
                if(file.isDirectory()){
                    File[] files = file.listFiles();
                    if(files != null){
                        for(File f : files){
                            if(f.isDirectory()){
                                deleteRecursively(f);
                            }else{
                                f.delete();
                            }
                        }
                    }
                }
                // Runs for plain files as well as for the now-emptied directory.
                file.delete();
            }
        }
    }

    /**
     * Unit selectors accepted by formatSize; any other value makes it return null.
     */
    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;
    /**
     * 获取文件大小
     *
     * @param file 要获取的大小的文件
     * @return 文件大小
     * @throws IOException
     */
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() returns an int, so the reported size never exceeds
                // Integer.MAX_VALUE.
                size = fis.available();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // A null or missing file returns 0 after logging.
            Logger.log(LOG_TAG, "file does not exist"); //$NON-NLS-1$
        }
        return size;
    }
    /**
     * 展示文件或目录在当前操作系统下的实际大小
     *
     * @param filePath 文件或目录的路径
     * @param unit 展示的单位
     * @return 所对应的文件或目录的大小，失败则返回null
     * @throws IOException
     */
    public static String formatPathSize(String filePath, int unit) throws IOException {
        File file = new File(filePath);
        String size = null;
        // 目录
        if (file.isDirectory()) {
            // A directory is summed recursively; anything else, including a missing path, goes
            // through getFileSize.
            size = formatSize(getDirectorySize(file), unit);
        } else { // 文件
            size = formatSize(getFileSize(file), unit);
        }
        return size;
    }
    /**
     * 获取目录的实际大小，统计出每个文件所占实际大小的总和
     *
     * @param dir 要获取的大小的目录
     * @return 目录的大小
     * @throws IOException
     */
    public static long getDirectorySize(File dir) throws IOException {
        long size = 0;
        if (dir != null) {
            // listFiles returns null for a non-directory or an unreadable one, which contributes
            // 0.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File f : children) {
                    if (f.isDirectory()) {
                        size += getDirectorySize(f);
                    } else {
                        size += getFileSize(f);
                    }
                }
            }
        }
        return size;
    }
    /**
     * 展示文件或目录大小
     *
     * @param size 大小
     * @param unit 展示的单位
     * @return 所对应的文件或目录的大小
     */
    public static String formatSize(long size, int unit) {
        String formatSize = null;
        // Always two decimals, with 1024-based units. Example: 1536 bytes gives "1.50KB" with
        // UNIT_KB and "0.00MB" with UNIT_MB.
        DecimalFormat format = new DecimalFormat("0.00"); //$NON-NLS-1$
        switch (unit) {
            case UNIT_BYTE:
                formatSize = format.format((double) size) + "B"; //$NON-NLS-1$
                break;
            case UNIT_KB:
                formatSize = format.format(size / 1024.0) + "KB"; //$NON-NLS-1$
                break;
            case UNIT_MB:
                formatSize = format.format(size / (1024.0 * 1024.0)) + "MB"; //$NON-NLS-1$
                break;
            case UNIT_GB:
                formatSize = format.format(size / (1024.0 * 1024.0 * 1024.0)) + "GB"; //$NON-NLS-1$
                break;
            default:
                break;
        }
        return formatSize;
    }


    /**
     * Empty, "." and ".." become the literal "(invalid)". Otherwise each rejected character
     * becomes '_' one for one, so "a:b.apk" becomes "a_b.apk", and the result is limited to 255
     * UTF-8 bytes.
     */
    public static String toSafeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            return "(invalid)";
        } else {
            StringBuilder dst = new StringBuilder(fileName.length());
            for (int i = 0; i < fileName.length(); i++) {
                char c = fileName.charAt(i);
                if (isValidFileNameChar(c)) {
                    dst.append(c);
                } else {
                    dst.append('_');
                }
            }
            truncateToByteLength(dst, 255); // Maximum file name length.
            return dst.toString();
        }
    }

    private static boolean isValidFileNameChar(char c) {
        // Control characters are invalid
        if (c <= '\u001F') {
            return false;
        }
        switch (c) {
            // Invalid file name characters
            case '/':
            case '<':
            case '>':
            case ':':
            case '\"':
            case '\\':
            case '|':
            case '?':
            case '*':
            // DEL is rejected too; every other character, including non-ASCII, is kept.
            case '\u007F':
                return false;
            default:
                return true;
        }
    }


    /**
     * Removes characters from the middle until the UTF-8 length is at most maxByteLength - 3, then
     * inserts "..." in the middle. Example: 300 ASCII characters lose 48 middle characters to
     * reach 252 bytes, giving 255 bytes with both ends kept.
     */
    private static void truncateToByteLength(
            StringBuilder s, int maxByteLength) {
        if (s == null) {
            return;
        }
        Charset charset = Charset.forName("UTF-8");
        byte[] buffer = s.toString().getBytes(charset);
        if (buffer.length > maxByteLength) {
            // Truncate by inserting an ellipsis ("..."), which is 3 bytes long.
            int targetByteLength = maxByteLength - 3;
            while (buffer.length > targetByteLength) {
                s.deleteCharAt(s.length() / 2);
                buffer = s.toString().getBytes(charset);
            }
            s.insert(s.length() / 2, "...");
        }
    }
}
