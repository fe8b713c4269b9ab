/*
 * Runs poster tasks at most two at a time: execute starts a task on the pool and records it as
 * running, or else queues it as ready. When a task finishes, scheduleNext drops it from the
 * running list and starts the oldest ready task, so tasks start in submission order. The
 * collections have no locking of their own, and PosterClient calls every method while holding the
 * dispatcher's lock.
 */
package com.torvivik.share.poster

import com.torvivik.common.log.Logger
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 任务调度者
 *
 */
class PosterDispatcher {

    private val maxExecuteSize = 2


    /**
     * running execute tasks
     */
    private val runningTasks: MutableList<PosterTask> = ArrayList()

    /**
     * prepare tasks
     */
    private val readyTasks: Queue<PosterTask> = ArrayDeque()

    private val executor : Executor

    init {

        // The pool has at most two threads, idle ones end after 60 seconds, and up to nine
        // runnables can wait.
        executor = ThreadPoolExecutor(0, 2, 60, TimeUnit.SECONDS, ArrayBlockingQueue(9), PosterThreadFactory())
    }

    /**
     * about to run task
     */
    fun execute(task: PosterTask){
        if (runningTasks.size >= maxExecuteSize){
            Logger.d("PosterDispatcher", "task ${task.index} is about to insert ready tasks")
            readyTasks.offer(task)
        } else{
            Logger.d("PosterDispatcher", "task ${task.index} is about to insert running tasks and execute")
            runningTasks.add(task)
            executor.execute(task)
        }
    }

    /**
     * @return true while tasks are still queued or running
     */
    fun scheduleNext(task: PosterTask) : Boolean{
        Logger.d("PosterDispatcher", "scheduleNext")
        runningTasks.remove(task)
        // Example: with tasks 0–3, tasks 0 and 1 run while 2 and 3 wait; when 0 ends, 2 starts and
        // true is returned; when the last one ends, false is returned.
        return if (!readyTasks.isEmpty()){
            Logger.d("PosterDispatcher", "schedule next")
            val nextTask = readyTasks.poll()
            execute(nextTask)
            true
        } else{
            !runningTasks.isEmpty()
        }
    }

    /**
     * 停止所有任务
     */
    fun cancelAll() {
        Logger.d("PosterDispatcher", "cancelAll")
        readyTasks.clear()
        for (task in runningTasks){
            task.cancel()
        }
        runningTasks.clear()
    }

    inner class PosterThreadFactory : ThreadFactory{
        val index = AtomicInteger()
        override fun newThread(r: Runnable?): Thread {
            val thread = Thread(r)
            thread.name = "poster-task-${index.incrementAndGet()}"
            return thread
        }

    }
}
