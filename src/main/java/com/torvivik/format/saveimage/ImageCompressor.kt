/*
 * Saves bitmaps and network images as JPEG files in an app media directory, and can also register
 * them with the system gallery. For a bitmap, saveBitmapSync picks the target file through
 * getCacheFile and getShareFile, encodes the bitmap with compressBitmap (which lowers the quality
 * step by step), and writes the bytes. The async wrappers run this on the RxJava io scheduler and
 * report to SaveImageCallback on the main thread. A network image is first fetched through
 * ImageLoader; its Fresco disk-cache file is then decoded with downsampling and saved on a small
 * lazily created thread pool. clearCacheImage deletes files older than seven days from the
 * non-gallery directory.
 */
package com.torvivik.format.saveimage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.torvivik.common.Md5Utils
import com.torvivik.common.log.Logger
import com.torvivik.image.ImageLoader
import com.torvivik.os.ActivityTracker
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.statistic.ThreadUtils
import com.torvivik.util.BitmapUtil
import com.torvivik.util.DisplayUtils
import com.torvivik.util.StorageUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Saving and compressing images; callers write ImageCompressor.x().
 */
object ImageCompressor {

const val TAG = "ImageCompress"
/**
 * Created on the first executeCompressTask call and reused after that; it is null until a network
 * image needs compressing.
 */
var mBitmapCompressThreadPool: ExecutorService? = null
const val MAX__IMAGE_COMPRESS_THREAD_NUM = 2

/**
 * Height limit used by calculateInSampleSize; the matching width limit is the screen width.
 */
const val MAX_BITMAP_HEIGHT = 4000
/**
 * Counted in KB, since it is compared with toByteArray().size / 1024, so the limit is about 10 MB
 * of encoded JPEG.
 */
const val MAX_BITMAP_SIZE = 10 * 1024
//bitmap压缩次数
const val MAX_COMPRESS_TIMES = 5

/**
 * 保存Bitmap到App目录，并供外部直接使用，默认回收Bitmap
 */
@JvmStatic
fun saveBitmapAsync(bitmap: Bitmap?, path: String?,
                    toGallery: Boolean, callback: SaveImageCallback?) {
    // Delegates with recycle = true, so the caller must not use the bitmap after this call.
    saveBitmapAsync(bitmap, path, toGallery, true, callback)
}

/**
 * 保存Bitmap到App目录，并供外部直接使用
 */
@JvmStatic
fun saveBitmapAsync(bitmap: Bitmap?, path: String?,
                    toGallery: Boolean, recycle: Boolean,
                    callback: SaveImageCallback?) {
    if (bitmap != null) {
        // saveBitmapSync runs on an io thread; an empty result becomes onError, which the observer
        // turns into saveFailture on the main thread.
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            val filePath = saveBitmapSync(bitmap, path, toGallery, recycle)
            if (TextUtils.isEmpty(filePath)) {
                emitter.onError(Exception("save bitmap failture!"))
            } else {
                emitter.onNext(filePath!!)
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    callback?.saveSuccess(s)
                }

                override fun onError(e: Throwable) {
                    callback?.saveFailture()
                }

                override fun onComplete() {}
            })
    } else {
        // A null bitmap is reported at once on the caller's thread, not on the main thread.
        callback?.saveFailture()
    }
}

fun saveBitmapSync(bitmap: Bitmap?, url: String?,
                   toGallery: Boolean, recycle: Boolean): String? {
    var filePath: String? = null
    // This return happens before the try, so the finally block does not run and an already
    // recycled bitmap is not recycled again.
    if (bitmap == null || bitmap.isRecycled) {
        return null
    }
    try {
        val file = getCacheFile(url, toGallery)
        if (file != null) {
            // Deleting first lets createNewFile return true; if creation still fails, nothing is
            // written and null is returned.
            if (file.exists()) {
                file.delete()
            }
            if (file.createNewFile()) {
                val byteArrayOutputStream = compressBitmap(bitmap)
                if (byteArrayOutputStream != null) {
                    val fileOutputStream = FileOutputStream(file)
                    fileOutputStream.write(byteArrayOutputStream.toByteArray())
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    // saveToGallery's Boolean is ignored here, so the app-directory path is
                    // returned even when the gallery insert fails.
                    if (toGallery) {
                        saveToGallery(file)
                    }
                    filePath = file.absolutePath
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // In finally, so the bitmap is recycled on success, on a null encode and on exceptions
        // alike.
        if (recycle) {
            BitmapUtil.recycleBitmap(bitmap)
        }
    }
    return filePath
}

/**
 * 保存网络图片，可选保存到系统相册
 */
@JvmStatic
fun saveNetworkImageAsync(url: String?, toGallery: Boolean,
                          callback: SaveImageCallback?) {
    if (TextUtils.isEmpty(url)) {
        callback?.saveFailture()
        return
    }
    // The same directory and name rule that saveBitmapSync uses for this url, so an existing file
    // means an earlier save and the download is skipped.
    val sharedFile = getCacheFile(url, toGallery)
    if (sharedFile == null || !sharedFile.exists()) {
        ImageLoader.fetch(url, object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                // The decoded bitmap is not used; saveFrescoFile reads the image again from
                // Fresco's disk cache, which the finished fetch has filled.
                saveFrescoFile(url!!, toGallery, callback)
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                callback?.saveFailture()
            }
        })
    } else if (toGallery) {
        // The file already exists, so it only needs a gallery insert off the main thread;
        // exceptions become false, which reports failure.
        Observable.create(object : ObservableOnSubscribe<Boolean?> {
            override fun subscribe(emitter: ObservableEmitter<Boolean?>) {
                var result = false
                try {
                    result = saveToGallery(sharedFile)
                } catch (ignore: Exception) {
                }
                emitter.onNext(result)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { success ->
                            if (success == true) {
                                callback?.saveSuccess(sharedFile.absolutePath)
                            } else {
                                callback?.saveFailture()
                            }
                        },
                        Consumer {
                            callback?.saveFailture()
                        })
    } else {
        // Already saved and no gallery needed, so success is reported synchronously on the
        // caller's thread.
        callback?.saveSuccess(sharedFile.absolutePath)
    }
}

/**
 * 异步压缩Fresco缓存里的文件，并供外部直接使用
 */
private fun saveFrescoFile(url: String, toGallery: Boolean,
                           callback: SaveImageCallback?) {
    executeCompressTask(Runnable {
        val sourceFile = getFrescoCacheFile(url)
        if (sourceFile != null && sourceFile.exists() && !TextUtils.isEmpty(sourceFile.absolutePath)) {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
            // allocated, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true
            options.inPreferredConfig = Bitmap.Config.RGB_565
            try {
                BitmapFactory.decodeFile(sourceFile.absolutePath, options)
                options.inJustDecodeBounds = false
                options.inSampleSize = calculateInSampleSize(options)
                // This may return null if decoding fails; saveBitmapSync then returns null, and
                // the callback gets saveFailture.
                val compressedBitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, options)
                val finalFilePath = saveBitmapSync(compressedBitmap, url, toGallery, true)
                // The task runs on a pool thread, so callbacks are posted back to the main thread.
                ThreadUtils.executeOnMainThread(Runnable {
                    if (TextUtils.isEmpty(finalFilePath)) {
                        callback?.saveFailture()
                    } else {
                        callback?.saveSuccess(finalFilePath)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                ThreadUtils.executeOnMainThread(Runnable { callback?.saveFailture() })
            }
        } else {
            ThreadUtils.executeOnMainThread(Runnable { callback?.saveFailture() })
        }
    })
}

private fun executeCompressTask(runnable: Runnable) {
    if (mBitmapCompressThreadPool == null) {
        // Fixed at two threads; any further compress tasks wait in the executor's queue.
        mBitmapCompressThreadPool = Executors.newFixedThreadPool(MAX__IMAGE_COMPRESS_THREAD_NUM)
    }
    mBitmapCompressThreadPool?.execute(runnable)
}

/**
 * 保存到系统相册
 */
private fun saveToGallery(file: File?): Boolean {
    return try {
        if (file != null) {
            MediaStore.Images.Media.insertImage(ActivityTracker.getApplication().contentResolver, file.absolutePath, file.name, null)
            // After insertImage copies the file into MediaStore, the path is also scanned as
            // image/jpeg; the completion listener does nothing.
            MediaScannerConnection.scanFile(
                    ActivityTracker.getApplication(),
                    arrayOf(file.absolutePath),
                    arrayOf("image/jpeg")
            ) { _, _ -> }
            true
        } else {
            false
        }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

private fun getCacheFile(url: String?, toGallery: Boolean): File? {
    return getShareFile(getCacheImagePath(toGallery), url)
}

/**
 * Example: on a 1080 px wide screen, an image of 4320x9000 gives max(round(4.0), round(2.25)) = 4.
 * An image of 1200x3000 gives max(1, 1) = 1. BitmapFactory rounds other values down to a power of
 * two, so 3 acts as 2.
 */
private fun calculateInSampleSize(options: BitmapFactory.Options?): Int {
    if (options == null) {
        return 1
    }
    val width = DisplayUtils.getScreenWidth()
    if (options.outWidth > width || options.outHeight > MAX_BITMAP_HEIGHT) {
        return Math.max(
                Math.round(options.outWidth.toFloat() / width),
                Math.round(options.outHeight.toFloat() / MAX_BITMAP_HEIGHT)
        )
    }
    return 1
}

/**
 * Encodes as JPEG at quality 80, then re-encodes at 70, 60, 50 and 40 while the result exceeds
 * MAX_BITMAP_SIZE, for at most MAX_COMPRESS_TIMES encodes in total.
 */
private fun compressBitmap(bitmap: Bitmap?): ByteArrayOutputStream? {
    return bitmap?.let {
        ByteArrayOutputStream().apply {
            Logger.d(TAG, "bitmap原始大小：" + bitmap.byteCount / 1024)
            var quantity = 80
            bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, this)
            var compressTime = 1;
            Logger.d(TAG, "图片压缩次数：" + compressTime)
            Logger.d(TAG, "bitmap压缩1次大小：" + toByteArray().size / 1024)
            while (toByteArray().size / 1024 > MAX_BITMAP_SIZE && compressTime < MAX_COMPRESS_TIMES) {
                // reset clears the earlier encoding so the stream holds only the newest attempt.
                reset()
                quantity -= 10
                bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, this)
                compressTime++
                Logger.d(TAG, "图片压缩次数：" + compressTime)
                Logger.d(TAG, "bitmap压缩" + compressTime + "次大小：" + toByteArray().size / 1024)
            }
            if (toByteArray().size / 1024 > MAX_BITMAP_SIZE) {
                WlbStatisticHelper.onEvent("wechat_share_image_too_large")
                // Because let and apply are inline, this returns null from compressBitmap itself;
                // saveBitmapSync then writes nothing.
                return null
            }
        }
    }
}

fun clearCacheImage() {
    ThreadUtils.executeOnPool(Runnable { clearDirectory(getCacheImagePath(false)) })
}

/**
 * The two StorageUtil calls give separate locations for gallery and non-gallery saves, and
 * clearCacheImage only cleans the non-gallery one.
 */
fun getCacheImagePath(toGallery: Boolean): String {
    return if (toGallery) {
        StorageUtil.getSubDirPath(ActivityTracker.getApplication(), "mediaFiles")
    } else {
        StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "mediaFiles")
    }
}

fun clearDirectory(directory: String?) {
    if (!TextUtils.isEmpty(directory)) {
        try {
            val shareFile = File(directory)
            if (shareFile.exists() && shareFile.isDirectory) {
                val files = shareFile.listFiles()
                if (files == null || files.isEmpty()) {
                    return
                }
                for (file in files) {
                    // Each file is checked on its own; the current time is read again for every
                    // file.
                    val lastModifiedTime = file.lastModified()
                    val currentCalendar = Calendar.getInstance()
                    // Seven days is 604,800,000 ms, which still fits in Int. abs also deletes
                    // files whose timestamps are at least seven days in the future.
                    if (Math.abs(currentCalendar.timeInMillis - lastModifiedTime) >= 7 * 24 * 3600 * 1000) {
                        file.delete()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun getFrescoCacheFile(url: String?): File? {
    try {
        val uri = Uri.parse(url)
        val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
        // The encoded cache key is built from a default request for this uri, so it only matches
        // entries Fresco stored under the same key.
        val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, uri)
        val imagePipelineFactory = ImagePipelineFactory.getInstance()
        val mainFileCache = imagePipelineFactory.mainFileCache
        val hadCache = mainFileCache.hasKey(cacheKey)
        if (hadCache) {
            val binaryResource = mainFileCache.getResource(cacheKey)
            // The cast expects a file-backed resource; any other type throws, which is caught
            // below, and null is returned.
            return (binaryResource as FileBinaryResource).file
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

private fun getShareFile(shareDirectory: String?, url: String?): File? {
    var file: File? = null
    shareDirectory?.let {
        var shareFile  = File(it)
        if (!shareFile.exists()) {
            // The result of mkdirs is ignored; if the directory cannot be made, the later
            // createNewFile call is what fails.
            shareFile.mkdirs()
        }
        // An empty url gets a random UUID name, so each such save makes a new file; a non-empty
        // url always maps to the same MD5-based name.
        val shareFileName: String = if (TextUtils.isEmpty(url)) {
            "shareFile" + UUID.randomUUID() + ".jpg"
        } else {
            Md5Utils.md5(url)!! + ".jpg"
        }
        file = File(shareDirectory, shareFileName)
    }
    return file
}
}
