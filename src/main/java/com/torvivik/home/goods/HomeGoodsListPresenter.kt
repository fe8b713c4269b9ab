/*
 * Loads paged goods for the home list and reports the results to the attached IHomeListView.
 * loadData turns refreshType into a refresh flag and calls requestGoods. requestGoods checks the
 * network, then calls ServerApi.getMaterialList. On a refresh it caches the response in
 * HomeDataCache before showing the list and the next-page flag. Every view call goes through a
 * null-safe wrapper, and the onCallback override reports the empty state with the same refresh
 * flag.
 */
package com.torvivik.home.goods

import com.torvivik.api.HttpUtils
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.DataCallback
import com.torvivik.base.list.BaseListPresenter
import com.torvivik.bean.Goods
import com.torvivik.bean.GoodsData
import com.torvivik.home.callback.IHomeListView
import com.torvivik.home.goods2.HomeDataCache
import com.torvivik.sdknet.CommonResponse

/**
 * 首页商品列表Presenter
 */
class HomeGoodsListPresenter : BaseListPresenter<IHomeListView>() {

    // ==================== Network Request Methods ====================

    /**
     * 请求商品数据
     * @param isRefresh true=刷新(refreshType 为 0 或 1), false=加载更多(refreshType 为 2)
     * @param pageNo 当前页码
     */
    private fun requestGoods(isRefresh: Boolean, pageNo: Int) {
        // 检查网络可用性
        if (!HttpUtils.isNetworkAvailable()) {
            // 网络不可用,显示加载失败
            loadGoodsError()
            // No request is made here, so onCallback and setEmptyState are not reached on the
            // offline path.
            return
        }

        ServerApi.getMaterialList(pageNo, object : DataCallback<CommonResponse<GoodsData>>() {
            override fun onSuccessResult(response: CommonResponse<GoodsData>?) {
                // 校验响应数据
                if (response == null || response.getCode() != 200 || response.data == null) {
                    loadGoodsError()
                    return
                }

                // 校验商品列表
                if (response.data.list != null && response.data.list.size > 0) {
                    // 刷新时缓存数据
                    if (isRefresh) {
                        // Only refresh responses are cached, so a load-more page never replaces
                        // the cached data.
                        HomeDataCache.getInstance().saveGoodsData(response.getData())
                    }

                    hideLoading()

                    // 显示商品列表
                    showGoodsList(response.data.list, isRefresh)
                } else {
                    // An empty or null list is reported the same way as a failed request, but the
                    // hasNext flag below is still forwarded.
                    loadGoodsError()
                }

                // 设置是否还有下一页
                setLoadMoreStatus(response.data.hasNext)
            }

            override fun onErrorResponse(errorCode: Int, message: String) {
                loadGoodsError()
            }

            override fun onCallback() {
                // Keeps the base callback's end-of-request handling before setting the empty
                // state.
                super.onCallback()
                // 请求结束后回调视图
                setEmptyState(isRefresh)
            }
        })
    }

    // ==================== View Update Methods ====================

    private fun hideLoading() {
        view?.hideLoading()
    }

    private fun showGoodsList(list: List<Goods>, isRefresh: Boolean) {
        view?.showGoodsList(list, isRefresh)
    }

    private fun setLoadMoreStatus(hasNext: Boolean) {
        view?.setLoadMoreStatus(hasNext)
    }

    private fun setEmptyState(isRefresh: Boolean) {
        view?.setEmptyState(isRefresh)
    }

    private fun loadGoodsError() {
        view?.loadGoodsError()
    }

    override fun loadData(refreshType: Int, pageNo: Int) {
        // A refreshType of 2 loads the next page without caching and 0 or 1 refresh. Any other
        // value, for example 3, starts no request and changes nothing in the view.
        if (2 == refreshType) {
            requestGoods(false, pageNo)
        } else if (1 == refreshType || refreshType == 0) {
            requestGoods(true, pageNo)
        }
    }
}
