package com.torvivik.alibc

/**
 * Description:TB授权结果通知
 */
class TBAuthResultEvent(var tbAuthCode: String?, var authSource: Int)
