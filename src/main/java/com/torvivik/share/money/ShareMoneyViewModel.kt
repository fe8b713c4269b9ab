/*
 * Loads a paged list of recommended goods and publishes each result as a LOADING, SUCCESS or ERROR
 * Resource through LiveData. A refresh and a load-more share one fetch path, and each posts only
 * to its own LiveData. The page counter advances only on a successful response. The screen sets
 * the latest item and the share data, which later feed poster creation and clipboard copies.
 */
package com.torvivik.share.money

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.torvivik.bean.GoodsShare
import com.torvivik.api.HttpUtils
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.BaseJsonCallback
import com.torvivik.sdknet.CommonResponse
import com.torvivik.share.money.vo.FeaturedGoodsList
import com.torvivik.share.money.vo.Resource
import com.torvivik.share.money.vo.ShareMoneyItem
import com.torvivik.share.money.vo.Status
import com.torvivik.share.poster.IPosterListener
import com.torvivik.share.poster.PosterClient
import com.torvivik.share.poster.bean.GoodsShareBean
import com.torvivik.util.ClipboardUtils
import java.util.Stack

class ShareMoneyViewModel(app: Application) : AndroidViewModel(app) {

    var mRefreshResource = MutableLiveData<Resource<List<ShareMoneyItem>>>()
    val mLoadMoreResource = MutableLiveData<Resource<List<ShareMoneyItem>>>()
    val mHasMoreData = MutableLiveData<Boolean>()
    val mShareData = MutableLiveData<Resource<GoodsShare>>()
    private val initPageNo = 1
    private var currentPage = initPageNo
    var mLatestShareMoneyItem:ShareMoneyItem?=null
    private var currentShare: GoodsShare? = null
    var mSharePlatform: Int? = null
    private val requestingShare = Stack<Int>()
    private val posterClient: PosterClient by lazy {
        PosterClient(getApplication())
    }
    var mShareType = -1
    var posterStatus = MutableLiveData<Resource<List<String?>>>()

    init {
        // Starts as true, so load-more is allowed before any page has arrived.
        mHasMoreData.value=true
    }

    fun refreshData(showLoading: Boolean) {
        // Resets the counter before fetching, so a refresh always asks for page 1.
        reset()
        if (showLoading) mRefreshResource.value = Resource(Status.LOADING, null, null)
        fetchData(true)
    }

    fun loadMore() {
        fetchData(false)
    }

    private fun fetchData(isRefresh: Boolean) {
        // When offline, the matching LiveData gets an ERROR and no request is sent.
        if (!HttpUtils.isNetworkAvailable()) {
            val r = Resource<List<ShareMoneyItem>>(Status.ERROR, null, null)
            if (isRefresh) {
                mRefreshResource.value = r
            } else {
                mLoadMoreResource.value = r
            }
            return
        }
        // Keeps the page number this request was sent for, for the check after the response.
        val page = currentPage
        ServerApi.getGoodsRecommendList(currentPage, object : BaseJsonCallback<CommonResponse<FeaturedGoodsList>>() {
            override fun onSuccessResult(t: CommonResponse<FeaturedGoodsList>?) {
                // A missing response, a code other than 200 or missing data all count as errors.
                if (t == null || t.getCode() != 200 || t.getData() == null) {
                    val r = Resource<List<ShareMoneyItem>>(Status.ERROR, null, null)
                    if (isRefresh) mRefreshResource.value = r
                    else mLoadMoreResource.value = r
                    return
                }
                val r = Resource<List<ShareMoneyItem>>(Status.SUCCESS, transformData(t), null)
                if (isRefresh) mRefreshResource.value = r
                else mLoadMoreResource.value = r
                // Advances only if no reset happened meanwhile. Example: a load-more asks for page
                // 3, then a refresh resets the counter to 1; the late page 3 reply sees 1 ≠ 3 and
                // changes nothing, and the page 1 reply then moves the counter to 2.
                if (currentPage == page) {
                    currentPage++
                    mHasMoreData.value=t.getData()!!.hasNext
                }
            }

            override fun onErrorResponse(code: Int, msg: String?) {
                val r = Resource<List<ShareMoneyItem>>(Status.ERROR, null, null)
                if (isRefresh) mRefreshResource.value = r
                else mLoadMoreResource.value = r
            }
        })
    }

    private fun transformData(t: CommonResponse<FeaturedGoodsList>): List<ShareMoneyItem>? {
        // Changes the received items in place, turning "<br>" tags into newlines; a null list
        // gives null.
        val data = t.getData()?.list?.map {
            it.apply {
                content = content?.replace("<br>", "\n")
            }
        }
        return data
    }

    fun setShareData(shareData: GoodsShare) {
        currentShare = shareData
        mShareData.value = Resource(Status.SUCCESS, shareData, null)
    }

    private fun reset() {
        currentPage = initPageNo
    }


    /**
     * Posts LOADING first, then SUCCESS with the listener's strings or ERROR.
     */
    fun createPoster(platform: Int = -1, save2Gallery: Boolean) {
        posterStatus.value=Resource(Status.LOADING, null, null)
        mSharePlatform = platform
        posterClient.createPosters(getSharesData(),object: IPosterListener{
            override fun onSuccess(data: List<String>) {
                posterStatus.value=Resource(Status.SUCCESS, data, null)
            }

            override fun onFail() {
                posterStatus.value=Resource(Status.ERROR, null, null)
            }

        }, saveGallery = save2Gallery)
    }


    private fun getSharesData() : List<GoodsShareBean>? {
        val share = currentShare
        val shareItem =mLatestShareMoneyItem
        // Needs both the share and the latest item; otherwise the poster client gets null.
        return if (shareItem != null && share != null) arrayListOf(GoodsShareBean(share,shareItem.productInfo)) else null
    }

    /**
     * 复制文案
     */
    fun copyText(): Boolean {
        // Returns false when no item is selected; otherwise returns the clipboard helper's result.
        return if (mLatestShareMoneyItem != null) ClipboardUtils.copyText(getApplication(), mLatestShareMoneyItem?.content) else false
    }

    /**
     * 复制淘口令
     */
    fun copyBurProcess(): Boolean {
        // The guard checks the latest item, but the copied text is the tkl field of the current
        // share.
        return if (mLatestShareMoneyItem != null) ClipboardUtils.copyText(getApplication(), currentShare?.tkl) else false
    }

    /**
     * 取消海报生成
     */
    fun cancelPosterTask() {
        posterClient.cancel()
    }
}
