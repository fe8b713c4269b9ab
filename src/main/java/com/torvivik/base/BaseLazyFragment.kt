/*
 * Defers a subclass's content setup until the fragment is actually shown, inside a shared
 * container layout. onViewCreated keeps the view and saved state. onActivityCreated, and later
 * onUserVisibleHint once the fragment is added and resumed, both route to onViewVisible. That
 * method runs onViewFirstVisible only while the first-visible flag is set, then clears it.
 * onDestroyView resets this state, so a recreated view is set up again.
 */
package com.torvivik.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torvivik.R

abstract class BaseLazyFragment : BaseFragment() {

    private var mSavedInstanceState: Bundle? = null
    private var mFirstVisibleToUser = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_viewpager_inner, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view
        mSavedInstanceState = savedInstanceState
    }

    /**
     * Final, so subclasses hook in through onSupportActivityCreated instead. The first-visible
     * call here clears the flag, so the onResume call that follows does not repeat the setup.
     */
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (userVisible && mView != null) {
            val inflater = LayoutInflater.from(activity)
            onViewVisible(inflater, mView!!, mSavedInstanceState, true)
        }

        onSupportActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        if (userVisible) {
            onUserVisibleHint()
        }
    }

    open fun onSupportActivityCreated(savedInstanceState: Bundle?) {

    }

    override fun onUserVisibleHint() {
        if (mView != null) {
            if (isAdded && isResumed) {
                val inflater = LayoutInflater.from(activity)
                onViewVisible(inflater, mView!!, mSavedInstanceState, mFirstVisibleToUser)
            }
        }
    }

    protected open fun onViewVisible(inflater: LayoutInflater, view: View, savedInstanceState: Bundle?, firstVisibleToUser: Boolean) {
        if (firstVisibleToUser) {
            onViewFirstVisible(inflater, view, savedInstanceState)
            mFirstVisibleToUser = false
        }
    }

    protected abstract fun onViewFirstVisible(inflater: LayoutInflater, view: View, savedInstanceState: Bundle?)


    /**
     * Returns the inflated child appended at the end of parent; with a null parent the child is
     * inflated but not attached.
     */
    protected open fun inflateAndAddView(inflater: LayoutInflater, resId: Int, parent: ViewGroup?): View? {
        val view = inflater.inflate(resId, parent, false)
        parent?.addView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        reset()
    }

    private fun reset() {
        mFirstVisibleToUser = true
        mView = null
        mSavedInstanceState = null
    }
}
