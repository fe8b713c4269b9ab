/*
 * ShareMoneyItemView calls these from its three buttons, passing the bound item's content where a
 * method takes it.
 */
package com.torvivik.share.money

/**
 * The actions of a hot goods row; pos is the item's index in the list.
 */
interface IShareMoneyCallback {
    fun onShare(s: String?, pos: Int)

    fun onCopyBuyProcess(pos: Int)

    fun onCopyRecommend(content: String?, pos: Int)
}
