package com.torvivik.share.money

import com.torvivik.share.money.vo.ShareMoneyItem

/**
 * A tap on a hot goods row: the item and what to do with it (1 share, 2 copy the buy process).
 */
class ShareEvent(val item: ShareMoneyItem?, val platform: Int)
