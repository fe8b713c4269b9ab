/*
 * Loads the hot search words from the server and publishes them through mHotwords, wrapped as a
 * successful Resource.
 */
package com.torvivik.search.fragment

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.BaseJsonCallback
import com.torvivik.sdknet.CommonResponse
import com.torvivik.search.model.SearchHotWordData
import com.torvivik.share.money.vo.Resource
import com.torvivik.share.money.vo.Status

class SearchVM : ViewModel() {
    val mHotwords = MutableLiveData<Resource<SearchHotWordData>>()
    fun getHotSearchWords() {
        ServerApi.getSearchHot(object : BaseJsonCallback<CommonResponse<SearchHotWordData>>() {
            // Failures are dropped: mHotwords keeps its previous value and no error status is
            // posted.
            override fun onErrorResponse(code: Int, message: String) {

            }

            override fun onSuccessResult(response: CommonResponse<SearchHotWordData>?) {
                // Only code 200 with non-null data updates the value; any other response is
                // ignored.
                if (response?.getCode() == 200 && response?.getData() != null)
                    mHotwords.value = Resource(Status.SUCCESS, response?.getData(), null)
            }

        })
    }
}
