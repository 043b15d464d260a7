/*
 * Turns a target action into navigation. A book action opens the reader with a BookBean holding
 * only the id, and a tab action opens the main screen on that tab.
 */
package com.zallario.novel.app.helper

import android.content.Context
import com.zallario.novel.ui.activity.MainActivity
import com.zallario.novel.ui.activity.ReadActivity
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.TargetActionBean

/**
 * 推送/外部链接的跳转动作：type 1 打开书籍（value 为书籍 id），type 2 切到首页某个 tab（value 为下标）
 */
object TargetActionHelper {
    const val TYPE_BOOK = 1
    const val TYPE_MAIN_TAB = 2

    fun targetActionTurn(context: Context, bean: TargetActionBean) {
        val value = bean.value ?: return
        when (bean.type) {
            TYPE_BOOK -> ReadActivity.start(context, BookBean(id = value))
            // A value that is not an integer, such as "abc", is ignored; "2" opens tab 2.
            TYPE_MAIN_TAB -> value.toIntOrNull()?.let { MainActivity.start(context, tabPosition = it) }
        }
    }
}
