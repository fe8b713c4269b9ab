package com.torvivik.share.material.vo

import com.torvivik.bean.MaterialItem

/**
 * A tap on the share button of a material row.
 */
class MaterialShareEvent(val item: MaterialItem?)
