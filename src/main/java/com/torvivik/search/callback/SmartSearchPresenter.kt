/*
 * Looks up goods for a tkl string through ServerApi and forwards the outcome to a single
 * SmartSearchCallback. With no network it fails at once without sending a request. Otherwise a
 * response counts as success only when it is non-null, has code 200 and carries data. onCallback
 * clears the callback so later results are dropped.
 */
package com.torvivik.search.callback

import com.torvivik.api.HttpUtils
import com.torvivik.base.Callback
import com.torvivik.bean.Goods
import com.torvivik.bean.TklGoodsData
import com.torvivik.api.ServerApi
import com.torvivik.network.callback.BaseJsonCallback
import com.torvivik.sdknet.CommonResponse

/**
 * 通过淘口令查询商品，并把结果交给回调
 */
class SmartSearchPresenter : Callback {

  private var callback: SmartSearchCallback? = null

  fun getGoodsByTkl(tklStr: String) {
    //没有网络直接失败
    if (!HttpUtils.isNetworkAvailable()) {
      onFailure()
    } else {
      ServerApi.smartSearchTkl(tklStr, object : BaseJsonCallback<CommonResponse<TklGoodsData>>() {
        override fun onSuccessResult(response: CommonResponse<TklGoodsData>?) {
          if (response != null && 200 == response.getCode() && response.getData() != null) {
            // Only data is checked for null here; its item is passed on as a nullable Goods, so a
            // success may carry no goods.
            this@SmartSearchPresenter.onSuccess(tklStr, response.getData()!!.item)
          } else {
            this@SmartSearchPresenter.onFailure()
          }
        }

        override fun onErrorResponse(code: Int, msg: String?) {
          this@SmartSearchPresenter.onFailure()
        }
      })
    }
  }

  private fun onFailure() {
    callback?.onFailure()
  }

  private fun onSuccess(tkl: String, goods: Goods?) {
    callback?.onSuccess(tkl, goods)
  }

  fun setCallback(callback: SmartSearchCallback?) {
    this.callback = callback
  }

  override fun onCallback() {
    callback = null
  }
}
