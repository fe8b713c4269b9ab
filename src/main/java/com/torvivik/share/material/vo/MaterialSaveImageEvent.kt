package com.torvivik.share.material.vo

import com.torvivik.share.money.vo.Status

/**
 * The end of saving a material's pictures: success with the saved paths and the share platform they
 * go to (null: only saved), or an error.
 */
class MaterialSaveImageEvent(val status: Status, val shareType: Int?, val images: List<String>?)
