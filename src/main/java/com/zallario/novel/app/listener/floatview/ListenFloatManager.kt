package com.zallario.novel.app.listener.floatview

import android.app.Activity

/**
 * 听书悬浮窗（最简：无播放时不显示；悬浮窗由听书一期补全）
 */
object ListenFloatManager {

    fun initShow(activity: Activity, show: Boolean = true) {}

    fun remove(activity: Activity) {}

    fun dismiss(activity: Activity) {}
}
