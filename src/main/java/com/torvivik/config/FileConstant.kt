/*
 * Groups directory-name constants in a nested DirName companion object; as const vals they are
 * inlined at compile time wherever referenced, so changing one needs recompiling its callers.
 */
package com.torvivik.config

class FileConstant {
    class DirName {
        companion object {
            //文件夹名
            //应用存储根目录 xq
            const val XINGQIU_PATH = "xq"

            //应用缓存目录  appCache
            const val CACHE_PATH = "appCache"
            const val DAEMON_PATH = "daemon"

            //下载文件目录  appDownload
            const val APP_DOWNLOAD = "appDownload"
            const val APP_PIC = "appPictures"

            //版本升级存储目录 appUpgrade
            const val APP_UPGRADE = "appUpgrade"
            const val APP_LOG_PATH = "appLog"
        }
    }
}
