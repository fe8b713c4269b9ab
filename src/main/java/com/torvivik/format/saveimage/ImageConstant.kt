/*
 * Holds the shared-image save folder name and the .jpg extension as compile-time constants.
 */
package com.torvivik.format.saveimage

class ImageConstant {
    companion object{
        const val SHARE_IMAGE_SAVE_PATH = "mediaFiles"
        const val SAVE_IMAGE_FORMAT = ".jpg"
    }
}
