/*
 * Contract for reporting a search keyword with its possibly null Goods result, or a failure.
 */
package com.torvivik.search.callback

import com.torvivik.bean.Goods

interface SmartSearchCallback {
    fun onSuccess(keyword: String, goods: Goods?)
    fun onFailure()
}
