/*
 * Loads paged goods for one tag and reports them to the attached ITagListView. setTagId stores the
 * tag that later requests use; without it the id stays -1. loadData calls fetchTagGoods with the
 * fixed source key TAG_SOURCE and fromColdSplash set to false. fetchTagGoods checks the network,
 * calls ServerApi.getTagList, and on success shows the list and the next-page flag. On a bad
 * response or an error it calls showTagPosition, and after the request it calls setPageState.
 */
package com.torvivik.home.goods

import android.os.Handler
import android.os.Looper
import com.torvivik.api.HttpUtils
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.BaseJsonCallback
import com.torvivik.base.list.BaseListPresenter
import com.torvivik.bean.Goods
import com.torvivik.bean.GoodsData
import com.torvivik.home.callback.ITagListView
import com.torvivik.sdknet.CommonResponse

/**
 * 标签商品列表Presenter
 */
class TagGoodsListPresenter : BaseListPresenter<ITagListView>() {

    /**
     * Stays null until attachView runs; while null, the delayed offline notification is skipped
     * through the safe call.
     */
    private var mHandler: Handler? = null
    /**
     * Sent as the tag id on every request; -1 until setTagId is called.
     */
    private var mTagListId = -1

    /**
     * TAG_SOURCE is passed to ServerApi.getTagList as the tagDataKey argument.
     */
    companion object {
        // 数据来源标识
        const val TAG_SOURCE = "m"
    }

    // ==================== Lifecycle Methods ====================

    /**
     * 绑定View - 初始化Handler
     */
    override fun attachView(view: ITagListView) {
        super.attachView(view)
        // Built on the main looper so the delayed runnable runs on the UI thread; each attach
        // replaces the previous Handler.
        mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 设置标签ID
     */
    fun setTagId(tagId: Int) {
        mTagListId = tagId
    }

    // ==================== Network Request Methods ====================

    /**
     * 请求标签商品列表
     * @param pageNum 页码
     * @param refreshType 刷新类型: 0/1=刷新, 2=加载更多
     */
    private fun requestTagGoodsList(refreshType: Int, pageNum: Int) {
        fetchTagGoods(mTagListId, pageNum, refreshType, false, TAG_SOURCE)
    }

    /**
     * 请求标签商品列表
     * @param tagId 标签ID
     * @param pageNum 页码
     * @param refreshType 刷新类型: 0/1=刷新, 2=加载更多
     * @param fromColdSplash true=网络不可用时延迟500ms再通知视图
     * @param tagDataKey 数据来源标识
     */
    private fun fetchTagGoods(
        tagId: Int,
        pageNum: Int,
        refreshType: Int,
        fromColdSplash: Boolean,
        tagDataKey: String
    ) {
        // 检查网络可用性
        if (!HttpUtils.isNetworkAvailable()) {
            // 网络不可用
            if (fromColdSplash) {
                // 延迟500ms
                mHandler?.postDelayed(object : Runnable {
                    // Runs after the 500 ms delay and makes the same two view calls as the
                    // immediate branch.
                    override fun run() {
                        showTagPosition(refreshType)
                        setPageState(refreshType)
                    }
                }, 500)
            } else {
                // 立即执行
                showTagPosition(refreshType)
                setPageState(refreshType)
            }
            // No request is sent, so onCallback never runs; both view updates were already made
            // above.
            return
        }

        // 是否为刷新(非加载更多)
        var isRefresh = true
        // isRefresh starts as true, so any refreshType other than 2, for example 5, is treated as
        // a refresh and the request is still sent.
        if (2 == refreshType) {
            isRefresh = false
        } else if (1 == refreshType || refreshType == 0) {
            isRefresh = true
        }

        ServerApi.getTagList(tagId, pageNum, tagDataKey, object : BaseJsonCallback<CommonResponse<GoodsData>>() {
            override fun onSuccessResult(response: CommonResponse<GoodsData>?) {
                // 校验响应数据
                if (response == null || response.code != 200 || response.data == null || response.data.list == null) {
                    // Only a null list counts as failure here. A non-null empty list goes on to
                    // showTagGoodsList with zero items.
                    showTagPosition(refreshType)
                    return
                }

                // 显示商品列表
                showTagGoodsList(response.data.list, isRefresh)

                // 设置加载更多状态
                setRefreshing(response.data.hasNext)
            }

            override fun onErrorResponse(errorCode: Int, message: String) {
                // A server error calls showTagPosition, the same as an invalid response.
                showTagPosition(refreshType)
            }

            override fun onCallback() {
                // Keeps the base callback's end-of-request handling before setPageState receives
                // the original refreshType.
                super.onCallback()
                // 请求结束后更新页面状态
                setPageState(refreshType)
            }
        })
    }

    // ==================== View Update Methods ====================

    private fun setRefreshing(hasNext: Boolean) {
        view?.setRefreshing(hasNext)
    }

    private fun showTagGoodsList(list: List<Goods>, isRefresh: Boolean) {
        view?.showTagGoodsList(list, isRefresh)
    }

    private fun showTagPosition(refreshType: Int) {
        view?.showTagPosition(refreshType)
    }

    private fun setPageState(refreshType: Int) {
        view?.setPageState(refreshType)
    }

    override fun loadData(refreshType: Int, pageNo: Int) {
        // Every refreshType value is forwarded, and fetchTagGoods interprets it.
        requestTagGoodsList(refreshType, pageNo)
    }
}
