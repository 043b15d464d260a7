/*
 * Keeps an ordered list of live activities from lifecycle callbacks. Created activities are
 * appended, a resumed activity moves to the end so the last entry is the current one, and
 * destroyed ones are removed.
 */
package com.zallario.base.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 栈，由 Application 的生命周期回调维护
 */
object ActivityStackManager : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    fun getCurrentActivity(): Activity? = activities.lastOrNull()

    /**
     * Returns a copy, so callers may iterate while activities are created or destroyed.
     */
    fun getAllActivity(): List<Activity> = ArrayList(activities)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // 回到前台的页面移到栈顶
        if (activities.remove(activity)) activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
