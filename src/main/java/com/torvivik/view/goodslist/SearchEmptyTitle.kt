/*
 * Declares an internal class with no members or behavior.
 */
package com.torvivik.view.goodslist

internal class SearchEmptyTitle
