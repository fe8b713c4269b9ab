/*
 * Callback that reports which function item was clicked, by position.
 */
package com.torvivik.user

interface OnCommonFunctionItemClickListener {
    /**
     * 点击我的功能到底是哪一个
     */
    fun onCommonFunctionItemClick(pos: Int)
}
