/*
 * savedPaths is not kept as a property. images holds it only when shareType is non-null and is
 * null otherwise.
 */
package com.torvivik.share.material.vo

import com.torvivik.share.money.vo.Status

/**
 * The end of saving a material's pictures: success with the share platform the saved pictures go to, or an
 * error. The pictures to share are null when there is no platform: they were only saved.
 */
class MaterialSaveImageEvent(val status: Status, val shareType: Int?, savedPaths: List<String>?) {
    val images: List<String>? = if (shareType == null) null else savedPaths
}
