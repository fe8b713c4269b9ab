/*
 * Loads a paged material list and saves an item's pictures, publishing results through LiveData. A
 * fetch for page one posts to the refresh stream, and a fetch for any other page posts to the
 * load-more stream; the page counter moves on only after a successful reply. Saving tracks a batch
 * of pending urls and saved paths, and posts one event when every url has been saved or dropped.
 */
package com.torvivik.share.material.vo

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.text.TextUtils
import com.torvivik.api.HttpUtils
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.BaseJsonCallback
import com.torvivik.bean.MaterialData
import com.torvivik.bean.MaterialItem
import com.torvivik.format.saveimage.ImageCompressor
import com.torvivik.format.saveimage.SaveImageCallback
import com.torvivik.sdknet.CommonResponse
import com.torvivik.share.money.vo.Resource
import com.torvivik.share.money.vo.Status

class MaterialViewModel : ViewModel() {

    companion object {
        private const val INIT_PAGE_NO = 1
    }

    /**
     * The next page to request: it starts at one and grows by one for each successful reply to the
     * page it asked for.
     */
    private var mCurrentPage: Int = INIT_PAGE_NO

    var mRefreshResource: MutableLiveData<Resource<List<MaterialItem>>> = MutableLiveData()
    val mLoadMoreResource: MutableLiveData<Resource<List<MaterialItem>>> = MutableLiveData()
    val mHasMoreData: MutableLiveData<Boolean> = MutableLiveData()

    fun refreshData(showLoading: Boolean) {
        reset()
        if (showLoading) {
            mRefreshResource.value = Resource(Status.LOADING, null, null)
        }
        fetchData()
    }

    fun loadMore() {
        fetchData()
    }

    private fun fetchData() {
        // Without a network the error goes to the stream that matches the page that would have
        // been asked for.
        if (!HttpUtils.isNetworkAvailable()) {
            val resource = Resource<List<MaterialItem>>(Status.ERROR, null, null)
            if (mCurrentPage == INIT_PAGE_NO) {
                mRefreshResource.value = resource
            } else {
                mLoadMoreResource.value = resource
            }
            return
        }
        // The requested page is captured so the reply is routed by it, even if a refresh resets
        // mCurrentPage in the meantime.
        val page = mCurrentPage
        val callback = object : BaseJsonCallback<CommonResponse<MaterialData>>() {
            override fun onSuccessResult(response: CommonResponse<MaterialData>?) {
                val data = response?.getData()
                if (response?.getCode() == 200 && data != null) {
                    // only items that carry at least one image are shown
                    val resource = Resource<List<MaterialItem>>(Status.SUCCESS, data.list?.filter {
                        data ->
                        (data.imageList?.size ?: 0) > 0
                    }, null)
                    if (page == INIT_PAGE_NO) {
                        mRefreshResource.value = resource
                    } else {
                        mLoadMoreResource.value = resource
                    }
                    // The counter advances only if it still equals the requested page; a page-2
                    // reply that arrives after a refresh leaves it at 1.
                    if (mCurrentPage == page) {
                        mCurrentPage = page + 1
                        mHasMoreData.value = data.hasNext
                    }
                } else {
                    val resource = Resource<List<MaterialItem>>(Status.ERROR, null, null)
                    if (page == INIT_PAGE_NO) {
                        mRefreshResource.value = resource
                    } else {
                        mLoadMoreResource.value = resource
                    }
                }
            }

            override fun onErrorResponse(code: Int, message: String?) {
                val resource = Resource<List<MaterialItem>>(Status.ERROR, null, null)
                if (page == INIT_PAGE_NO) {
                    mRefreshResource.value = resource
                } else {
                    mLoadMoreResource.value = resource
                }

            }

        }
        ServerApi.getMaterialList(page, callback)
    }

    val mSaveImage: MutableLiveData<MaterialSaveImageEvent> = MutableLiveData()

    /**
     * Holds the current batch's urls in insertion order, each mapped to an empty string until its
     * save succeeds and then to the saved path.
     */
    private val mSaveImageUrls: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Holds the saved paths of the current batch; the batch is complete when this list is as long
     * as the url map.
     */
    private val mSavePaths: MutableList<String> = ArrayList()
    fun saveImages(item: MaterialItem?, saveToGallery: Boolean, type: Int?) {
        // Clearing first drops any earlier batch, so late success callbacks from that batch find
        // their url gone and are ignored.
        cancelSaveImage()
        val list = item?.picUrls?.filter {
            !TextUtils.isEmpty(it)
        }
        // With no usable url both collections are empty, so an error event is posted at once.
        if (list.isNullOrEmpty()) {
            onSaveImageResult(type)
            return
        }
        // Every url is registered before any save starts, so a save that reports back early is
        // counted against the whole batch.
        for (url in list) {
            mSaveImageUrls[url] = ""
        }
        for (url in list) {
            saveNetworkImage(url, saveToGallery, type)
        }
    }

    fun cancelSaveImage() {
        mSaveImageUrls.clear()
        mSavePaths.clear()
    }

    private fun reset() {
        mCurrentPage = INIT_PAGE_NO
    }

    private fun saveNetworkImage(url: String, saveToGallery: Boolean, type: Int?) {
        if (TextUtils.isEmpty(url)) {
            mSaveImageUrls.remove(url)
            onSaveImageResult(type)
        } else {
            ImageCompressor.saveNetworkImageAsync(url, saveToGallery, object : SaveImageCallback {
                override fun saveSuccess(path: String?) {
                    // results of a cancelled batch are ignored
                    if (mSaveImageUrls.containsKey(url)) {
                        if (!TextUtils.isEmpty(path)) {
                            mSavePaths.add(path!!)
                            mSaveImageUrls[url] = path
                        } else {
                            mSaveImageUrls.remove(url)
                        }
                        onSaveImageResult(type)
                    }
                }

                override fun saveFailture() {
                    // A failed url leaves the batch, so the remaining urls can still complete
                    // without it.
                    mSaveImageUrls.remove(url)
                    onSaveImageResult(type)
                }
            })
        }
    }

    private fun onSaveImageResult(type: Int?) {
        // Reached when nothing is pending and nothing was saved, for example when every save
        // failed.
        if (mSaveImageUrls.isEmpty() && mSavePaths.isEmpty()) {

            mSaveImage.value = MaterialSaveImageEvent(Status.ERROR, null, mSavePaths)
            return
        }
        // every remaining url has been saved
        if (mSaveImageUrls.size == mSavePaths.size) {

            // Example: with three urls, one fails and two save, so the map holds two paths and
            // mSavePaths holds two; SUCCESS then carries those paths in url order.
            mSaveImage.value = MaterialSaveImageEvent(Status.SUCCESS, type, mSaveImageUrls.values.toList())
        }
    }

}
