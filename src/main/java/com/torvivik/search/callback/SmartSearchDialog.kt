/*
 * Shows a text message in a dialog with two purchase buttons and a close control, and reports the
 * user's choice to the listener inherited from BaseSmartDialog. The text must be passed through
 * setContent before onCreate runs, because loadData copies it into the view only once, during
 * creation.
 */
package com.torvivik.search.callback

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torvivik.R
import com.torvivik.bean.Goods

class SmartSearchDialog(context: Context) : BaseSmartDialog(context) {

    private var textContentView: TextView? = null
    private var closeView: View? = null
    private var pddButton: Button? = null
    private var tbButton: Button? = null

    private var text: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
        bindEvent()
        loadData()
    }

    private fun initViews() {
        setContentView(getInflater().inflate(R.layout.layout_smart_search, null), contentParams)

        textContentView = findViewById(R.id.tv_smart_search_content)
        pddButton = findViewById(R.id.smart_search_pdd)
        tbButton = findViewById(R.id.smart_search_tb)
        closeView = findViewById(R.id.ivCancel)
    }

    /**
     * Each handler notifies the listener first and then dismisses, so the listener runs while the
     * dialog is still showing; with a null listener the tap only dismisses.
     */
    private fun bindEvent() {
        pddButton?.setOnClickListener {
            listener?.onConfirmed(Goods.ItemType.PDD)
            dismiss()
        }
        tbButton?.setOnClickListener {
            listener?.onConfirmed(Goods.ItemType.TB)
            dismiss()
        }
        closeView?.setOnClickListener {
            listener?.onClosed()
            dismiss()
        }
    }

    private fun loadData() {
        textContentView?.text = text
    }

    /**
     * Content that is not a String is ignored, and the earlier text stays in place.
     */
    override fun setContent(content: Any?) {
        if (content is String) {
            text = content
        }
    }
}
