/*
 * Requests a search suggestion from the server and posts it to hint as a SUCCESS Resource. A
 * failed request, a non-200 code, missing data or a blank word leaves hint unchanged, so observers
 * keep their previous value.
 */
package com.torvivik.search

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.text.TextUtils
import com.torvivik.bean.SearchWord
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.BaseJsonCallback
import com.torvivik.sdknet.CommonResponse
import com.torvivik.share.money.vo.Resource
import com.torvivik.share.money.vo.Status

class SearchHintVM : ViewModel() {

    val hint: MutableLiveData<Resource<SearchWord>> = MutableLiveData()

    fun requestSearchSuggest() {
        ServerApi.getSearchSuggest(object: BaseJsonCallback<CommonResponse<SearchWord>>(){

            // Errors are dropped; no error Resource is posted.
            override fun onErrorResponse(code: Int, message: String) {}

            override fun onSuccessResult(result: CommonResponse<SearchWord>?) {
                if (result != null && result.getCode() == 200) {
                    val data = result.getData()
                    // TextUtils.isEmpty covers both null and "", so neither is shown as a hint.
                    if (data != null && !TextUtils.isEmpty(data.searchWord)) {
                        hint.value = Resource(Status.SUCCESS, data, null)
                    }
                }
            }
        })
    }


}
