/*
 * Gives the app's manifest label, or its package name when none is set.
 */
package com.zalroro.peanut.videoAd.ad

import android.content.Context

object Utils {
    /** 应用名（清单里的 label） */
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
