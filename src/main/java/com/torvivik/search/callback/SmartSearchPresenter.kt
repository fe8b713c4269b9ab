package com.torvivik.search.callback

import com.torvivik.base.BasicPresenter
import com.torvivik.bean.Goods
import com.torvivik.bean.TklGoodsData
import com.torvivik.api.ServerApi
import com.torvivik.network.NetUtils
import com.torvivik.network.callback.ResponseCallback
import com.torvivik.sdknet.CommonResponse

/**
 * 通过淘口令查询商品，并把结果交给回调
 */
class SmartSearchPresenter : BasicPresenter {

  private var callback: SmartSearchCallback? = null

  fun getGoodsByTkl(tklStr: String) {
    //没有网络直接失败
    if (!NetUtils.isNetworkAvailable()) {
      onFailure()
    } else {
      ServerApi.smartSearchTkl(tklStr, object : ResponseCallback<CommonResponse<TklGoodsData>> {
        override fun onSuccess(response: CommonResponse<TklGoodsData>?) {
          // Success needs a non-null response, code 200 and non-null data. The item itself may
          // still be null and is passed on as is.
          if (response != null && 200 == response.code && response.data != null) {
            this@SmartSearchPresenter.onSuccess(tklStr, response.data!!.item)
          } else {
            this@SmartSearchPresenter.onFailure()
          }
        }

        override fun onFailure(code: Int, msg: String?) {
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

  /**
   * Clearing the callback means responses that arrive after destroy are dropped.
   */
  override fun destroy() {
    callback = null
  }
}
