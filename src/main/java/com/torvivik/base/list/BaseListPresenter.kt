/*
 * Holds a view between attachView and destory and tracks the current page number. request turns a
 * refresh type into a page number, then passes both to the subclass's loadData.
 */
package com.torvivik.base.list

/**
 * Description : 通用列表的presenter基类,主要功能是封装去请求分页数据
 */
abstract class BaseListPresenter<V : IBaseView> {

    var mView: V? = null
    var mPageNum = 0
    var initLoad = false


    open fun attachView(view: V) {
        mView = view
    }

    open fun destory() {
        mView = null
    }
    /**
     * @refresh_type: 0:首次加载，1:下拉刷新，2：上拉刷新
     *
     */
    fun requestData(refreshType: Int) {
        request(refreshType, false)
    }

    fun request(refreshType: Int, fromRetry: Boolean) {
        // For type 2, mPageNum 3 becomes page 4, while a retry reloads page 3. Any other type
        // resets to page 1.
        var pageNum = 1
        when (refreshType) {
            2 -> if (fromRetry) {
                pageNum = mPageNum
            } else {
                mPageNum++
                pageNum = mPageNum
            }
            else -> {
                mPageNum = 1
                pageNum = mPageNum
            }
        }

        initLoad = refreshType == 0

        loadData(refreshType, pageNum)
    }

    /**
     * @pageNum 表示第几页
     */
    abstract fun loadData(refreshType: Int, pageNum: Int)
}
