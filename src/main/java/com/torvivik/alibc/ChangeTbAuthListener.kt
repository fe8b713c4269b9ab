/*
 * Lets a screen receive the TB auth data returned by a rebinding request.
 */
package com.torvivik.alibc

import com.torvivik.alibc.bean.TbAuthData

interface ChangeTbAuthListener {
    /**
     * 更新淘宝昵称
     */
    fun updateTbNickName(result: TbAuthData?)
}
