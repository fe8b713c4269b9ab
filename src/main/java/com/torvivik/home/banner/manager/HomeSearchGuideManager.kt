/*
 * Tracks whether the home search guide has been dismissed, using one boolean preference key. The
 * manager counts as enabled until closeHomeSearchGuide writes true to that key, and reset posts a
 * HomeSearchGuideEvent on the event bus. getInstance returns the instance that DialogManager holds
 * under TAG when there is one, and otherwise returns a fresh instance.
 */
package com.torvivik.home.banner.manager

import com.torvivik.common.SharedPrefs
import com.torvivik.event.HomeSearchGuideEvent
import com.torvivik.home.banner.DialogManager
import com.torvivik.home.selection.SelectableItem
import com.torvivik.util.EventBusUtil

class HomeSearchGuideManager : SelectableItem(TAG) {

    override fun reset() {
        EventBusUtil.postEvent(HomeSearchGuideEvent())
    }

    override fun isEnabled(): Boolean {
        // The state lives in the preference rather than in a field, so every instance reads the
        // same flag.
        return !SharedPrefs.getBoolean("home_search_guide_v2_8", false)
    }

    override fun isVisible(): Boolean {
        return true
    }

    fun closeHomeSearchGuide() {
        SharedPrefs.putBoolean("home_search_guide_v2_8", true)
    }

    fun triggerNewUserDialog() {
        DialogManager.getInstance().show(getName())
    }

    companion object {
        const val TAG = "HomeSearchGuideManager"

        @JvmStatic
        fun getInstance(): HomeSearchGuideManager {
            val selectable = DialogManager.getInstance().getManager(TAG)
            return if (selectable != null && selectable is HomeSearchGuideManager) {
                selectable
            } else HomeSearchGuideManager()
        }
    }
}
