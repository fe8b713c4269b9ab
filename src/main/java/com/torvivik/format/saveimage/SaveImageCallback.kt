/*
 * Callback contract reporting whether saving an image failed or succeeded.
 */
package com.torvivik.format.saveimage

/**
 * @description 图片保存回调
 */
interface SaveImageCallback {

    fun saveFailture()

    fun saveSuccess(imagePath: String?)
}
