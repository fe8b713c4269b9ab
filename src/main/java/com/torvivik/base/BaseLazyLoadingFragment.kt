/*
 * Keeps the same lazy lifecycle, but the root layout holds a LoadingAnimation that starts as soon
 * as the view is created. Subclasses stop it with hideLoadingView, and it is released when the
 * view is destroyed.
 */
package com.torvivik.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torvivik.R
import com.torvivik.loading.LoadingAnimation

abstract class BaseLazyLoadingFragment : BaseLazyFragment() {

    private var mLoadingAnimation: LoadingAnimation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_viewpager_loading, container, false)
        initLoadingView(view)
        return view
    }

    private fun initLoadingView(view: View?) {
        mLoadingAnimation = view?.findViewById(R.id.loading) as LoadingAnimation?
        mLoadingAnimation?.initViews()
        showLoadingView()
    }

    protected fun showLoadingView() {
        mLoadingAnimation?.startAnimation()
    }

    protected fun hideLoadingView() {
        mLoadingAnimation?.stopAnimation()
    }

    /**
     * Inserts at index 0 so the added content comes before the loading view in child order, and
     * the loading view, drawn later, stays on top.
     */
    override fun inflateAndAddView(inflater: LayoutInflater, resId: Int, parent: ViewGroup?): View? {
        val view = inflater.inflate(resId, parent, false)
        parent?.addView(view, 0)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mLoadingAnimation != null) {
            mLoadingAnimation!!.release()
        }
    }
}
