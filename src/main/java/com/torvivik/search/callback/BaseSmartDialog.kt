/*
 * Sets up a title-less Dialog and a shared content width for subclasses, which inflate through
 * getInflater and take their data in setContent.
 */
package com.torvivik.search.callback

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.torvivik.util.DisplayUtils

/**
 * Base of the smart-search dialogs: no title, content four fifths of the screen wide; the subclass
 * shows what setContent gave it and reports the choice to the click listener.
 */
abstract class BaseSmartDialog(context: Context) : Dialog(context) {

    var listener: OnSmartSearchDialogClickListener? = null

    /**
     * Integer width: a 1079 px screen gives 4316/5 = 863. Dividing first would give 860.
     */
    val contentParams: ViewGroup.LayoutParams? =
        ViewGroup.LayoutParams(DisplayUtils.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Runs before the init blocks of any subclass, so the feature is requested before content is
     * set, as Android requires.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun getInflater(): LayoutInflater = LayoutInflater.from(context)

    fun setClickListener(listener: OnSmartSearchDialogClickListener?) {
        this.listener = listener
    }

    abstract fun setContent(content: Any?)
}
