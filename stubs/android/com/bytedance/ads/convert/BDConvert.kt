/*
 * Stand-in for ByteDance's conversion (attribution) SDK: init only records that it ran.
 */
package com.bytedance.ads.convert

import android.app.Activity
import android.content.Context

object BDConvert {
    var initialized = false
        private set

    @JvmStatic
    fun init(context: Context, activity: Activity?) {
        initialized = true
    }
}
