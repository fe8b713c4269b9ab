/*
 * Turns up to nine share beans into poster images, one task per bean, and collects each saved path
 * in the array slot of its task's index. Each finishing task calls onTaskOver, which stores the
 * path and has the dispatcher start the next queued task. Once no task is queued or running, the
 * listener receives the non-null paths on the main thread. All array, listener and dispatcher
 * access is locked on the dispatcher.
 */
package com.torvivik.share.poster

import android.app.Application
import com.torvivik.common.log.Logger
import com.torvivik.share.poster.bean.PosterShareBean
import com.torvivik.statistic.ThreadUtils

/**
 * 海报生成客户端
 *
 */
class PosterClient(val context: Application){

    private val dispatcher: PosterDispatcher = PosterDispatcher()
    /**
     * Beans beyond this count are dropped, not queued.
     */
    private val maxPosterTask = 9
    private lateinit var result: Array<String?>
    private var callback : IPosterListener? = null
    /**
     * Tasks read this on pool threads when they save, so it is volatile.
     */
    @Volatile
    var saveToGallery = false

    /**
     * @param shareBeans 海报分享数据
     * @param listener 回调
     * @param saveGallery 是否保存到相册
     */
    fun createPosters(shareBeans: List<PosterShareBean>?, listener: IPosterListener?, saveGallery: Boolean){
        Logger.d("PosterClient", "createPosters is called")
        if (shareBeans.isNullOrEmpty()){
            Logger.d("PosterClient", "create posters but list is null or empty")
            listener?.onFail()
            return
        }

        saveToGallery = saveGallery

        synchronized(dispatcher) {
            // Example: 12 beans give a 9-slot array and tasks 0–8, while 3 beans give 3 slots.
            result = arrayOfNulls(Math.min(maxPosterTask, shareBeans.size))
            callback = listener
            dispatcher.cancelAll()
            val shares = shareBeans.take(maxPosterTask)
            var index = 0
            for (shareBean in shares) {
                val task = PosterTask(index, shareBean, this)
                dispatcher.execute(task)
                index++
            }
        }
    }

    /**
     * @param index task's order
     * @param posterPath poster's path
     * @param task task
     */
    fun onTaskOver(index: Int, posterPath: String?, task: PosterTask){
        Logger.d("PosterClient", "task $index is over, posterPath is $posterPath")
        synchronized(dispatcher){
            // The range check skips storing when cancel has since replaced the array with an empty
            // one.
            if (posterPath != null && posterPath.isNotBlank() && index in result.indices){
                result[index] = posterPath
            }
            val over = dispatcher.scheduleNext(task)
            if (!over){
                // This is true only after cancel, since createPosters always sizes the array to at
                // least one.
                if (result.isEmpty()){
                    Logger.d("PosterClient", "all task run over, but result is empty")
                    ThreadUtils.executeOnMainThread(object : Runnable{
                        override fun run() {
                            callback?.onFail()
                        }

                    })
                } else{
                    Logger.d("PosterClient", "all task run over, about to notify caller")
                    ThreadUtils.executeOnMainThread(object : Runnable{
                        override fun run() {
                            callback?.onSuccess(result.filterNotNull())
                        }

                    })
                }
            }
        }

    }

    /**
     * cancel tasks
     */
    fun cancel(){
        Logger.d("PosterClient", "cancel is called")
        synchronized(dispatcher){
            result = arrayOfNulls(0)
            dispatcher.cancelAll()
            callback?.onFail()
            callback = null
        }

    }
}
