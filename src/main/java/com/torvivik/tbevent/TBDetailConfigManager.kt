/*
 * Matches a page address against four fixed host and path pairs and returns the matching entry,
 * whose field names the query parameter that holds the goods id. One lazily built instance serves
 * all callers.
 */
package com.torvivik.tbevent

import android.net.Uri

/**
 * Which Taobao pages are goods detail pages, and the query parameter that holds their goods id. No script for
 * finding the id inside a page is configured, so a detail page without the id in its address shows no goods.
 */
class TBDetailConfigManager private constructor() {

    class ItemConfig(val host: String, val path: String, val field: String)

    private val configs = listOf(
            ItemConfig("item.taobao.com", "/item.htm", "id"),
            ItemConfig("detail.tmall.com", "/item.htm", "id"),
            ItemConfig("h5.m.taobao.com", "/awp/core/detail.htm", "id"),
            ItemConfig("detail.m.tmall.com", "/item.htm", "id"))

    fun getConfig(url: String?): ItemConfig? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val uri = Uri.parse(url)
        /**
         * The host is compared ignoring case and the path exactly, and the query is ignored. An
         * address without a host matches nothing, and a null or empty one has already returned
         * null.
         */
        return configs.firstOrNull { it.host.equals(uri.host, true) && it.path == uri.path }
    }

    fun getGoodsIdJs(): String? = null

    fun getGoodsIdJsInit(): String? = null

    companion object {
        val instance by lazy { TBDetailConfigManager() }
    }
}
