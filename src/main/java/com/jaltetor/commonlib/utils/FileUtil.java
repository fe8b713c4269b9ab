/*
 * Static file helpers: copy one file through channels, delete a file or directory tree, load a
 * properties file, and change permissions by running chmod. Most methods print or swallow errors
 * instead of throwing. The copy is the exception and passes IOException to the caller.
 */
package com.jaltetor.commonlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Properties;

public class FileUtil {
    /**
     * 拷贝文件 建议：小文件直接使用拷贝字节流 大文件使用拷贝管道流
     * @param src
     *            源文件
     * @param dest
     *            目标文件
     * @throws IOException
     */
    // JAVA 中使用文件管道流拷贝文件
    public static void copyFileUsingFileChannels(File src, File dest) throws IOException {
        // Null arguments make the copy a silent no-op; an existing dest is truncated and
        // overwritten.
        if (src == null || dest == null)
            return;
        FileChannel inputChannel = null; // 输入管道
        FileChannel outputChannel = null; // 输出管道
        try {
            inputChannel = new FileInputStream(src).getChannel(); // 从源文件输入流获取文件管道
            outputChannel = new FileOutputStream(dest).getChannel(); // 从目标文件输出流获取文件管道
            // A single transferFrom of the source's size, starting at position 0; the returned
            // byte count is not checked.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size()); // 拷贝内容：从输入文件管道
            // 到输出文件管道
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }
    }

    /**
     * 删除文件和文件夹
     */
    public static void deleteFile(File file) {
        if(file == null || !file.exists())
            return;
        if(file.isDirectory()){ // 删除文件夹
            File[] files = file.listFiles();
            if(files != null && files.length > 0){
                for(File f : files){
                    // Children are deleted first because a directory can only be removed once it
                    // is empty. listFiles returns null on an I/O error, and then only the
                    // directory's own delete is tried; delete results are ignored.
                    deleteFile(f);
                }
            }
            file.delete();
        }else{ // 删除文件
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * 加载 properties文件内容
     */
    public static Properties getProperties(File file) {
        // Returns null only for a missing file. If loading fails, the exception is printed and an
        // empty or partly filled Properties is returned.
        if(file == null || !file.exists())
            return null;
        Properties pro = new Properties();
        try {
            FileInputStream in = new FileInputStream(file);
            pro.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pro;
    }

    /**
     * 赋予文件权限
     */
    public static boolean grantFilePermission(String file) {
        boolean result = true;
        try {
            // The parent directory is everything before the last slash, so /a/b/c.apk gives /a/b,
            // which is set to 771; the file then gets 644. A path with no slash makes substring
            // throw, and the method returns false.
            String[] command = {"chmod", "771", file.substring(0, file.lastIndexOf("/"))};
            Process p = Runtime.getRuntime().exec(command);
            // waitFor makes the directory change finish before the file's. Exit codes are not
            // read, so true means both commands ran, not that chmod succeeded.
            p.waitFor();
            p.destroy();
            command = new String[]{"chmod", "644", file};
            Process p2 = Runtime.getRuntime().exec(command);
            p2.waitFor();
            p2.destroy();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
