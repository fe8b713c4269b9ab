/*
 * Renders one poster for a share bean through the shared helper, saves the bitmap as an image file
 * and reports the path, or null on failure, to the client under this task's index. A bean without
 * goods or marked unshareable reports null at once. The canceled flag, set by the dispatcher,
 * skips the work if set before run and skips reporting if set before the render result arrives.
 */
package com.torvivik.share.poster

import android.graphics.Bitmap
import com.torvivik.common.log.Logger
import com.torvivik.format.saveimage.ImageCompressor
import com.torvivik.home.goods2.InflateGoodsPosterCallback
import com.torvivik.home.goods2.ShareHelper
import com.torvivik.share.poster.bean.PosterShareBean

/**
 * 海报任务
 *
 */
class PosterTask(val index: Int, private val shareBean: PosterShareBean?, private val client: PosterClient) :
    Runnable {

    val TAG = "PosterTask"
    @Volatile
    private var canceled = false

    override fun run() {
        Logger.d(TAG, "the task $index start run")
        if (canceled){
            Logger.d(TAG, "the task $index has canceled")
        } else{
            if (shareBean?.goods == null || !shareBean.isShareable){
                Logger.d(TAG, "the task $index share data is null")
                // The task reports anyway so the client can start the next queued task and finish
                // the batch.
                client.onTaskOver(index, null, this)
            } else{

                val share = shareBean.goodsShare
                val helper = ShareHelper.getInstance()
                helper.renderDetailPoster(client.context, shareBean.goods, share, object: InflateGoodsPosterCallback{
                    override fun inflateSuccess(bitmap: Bitmap?) {
                        Logger.d(TAG, "task $index success create poster")
                        if (!canceled){
                            // saveToGallery is read at save time, not when the task was created.
                            val path = ImageCompressor.saveBitmapSync(bitmap, shareBean.goods.picUrl, client.saveToGallery, true)
                            Logger.d(TAG, "task $index success save poster")
                            client.onTaskOver(index, path, this@PosterTask)
                        }

                    }

                    override fun inflateFail() {
                        Logger.d(TAG, "task $index fail create poster")
                        if (!canceled){
                            client.onTaskOver(index, null, this@PosterTask)
                        }

                    }

                })
            }

        }
    }

    /**
     * cancel task
     */
    fun cancel(){
        canceled = true
    }

}
