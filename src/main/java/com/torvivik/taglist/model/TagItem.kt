package com.torvivik.taglist.model

import com.torvivik.bean.Tag

/**
 * One row of the right category grid: a first-level category (its title) or one of its tags;
 * index is the position of the category in the left list.
 */
class TagItem(val tag: Tag?, val index: Int, val isCategory: Boolean)
