/*
 * Adds, updates and removes a listening float view inside each activity's content view. initShow
 * reuses an existing float or inflates one, refreshing the book name and click target on every
 * call. remove detaches it from one activity, and dismiss from every tracked activity plus the
 * given one.
 */
package com.zallario.novel.app.listener.floatview

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.base.utils.ActivityStackManager
import com.zallario.novel.R
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.ui.activity.ListenBookActivity

/**
 * 听书悬浮窗：有书在听时，页面右下角显示书名，点开听书页
 */
object ListenFloatManager {

    /**
     * Returns at once when no book is being listened to.
     */
    fun initShow(activity: Activity, show: Boolean = true) {
        val book = ListenPlayerHelper.currentListenBook ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val view = content.findViewById<View>(R.id.ll_listen_float)
            ?: LayoutInflater.from(activity).inflate(R.layout.layout_listen_float, content, false).also { content.addView(it) }
        view.findViewById<TextView>(R.id.tv_listen_float_name).text = book.name_public
        // Replacing the listener on each call resets its 500 ms timer; the book is read at click
        // time, not captured here.
        view.click { ListenBookActivity.start(activity, ListenPlayerHelper.currentListenBook, false) }
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** 从这个页面去掉 */
    fun remove(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.findViewById<View>(R.id.ll_listen_float)?.let { content.removeView(it) }
    }

    /** 退出听书：从所有页面去掉 */
    fun dismiss(activity: Activity) {
        (ActivityStackManager.getAllActivity() + activity).forEach { remove(it) }
    }
}
