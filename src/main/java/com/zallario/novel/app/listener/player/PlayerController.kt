package com.zallario.novel.app.listener.player

import com.zalroro.common.bean.BookBean

/**
 * 当前播放器（最简：没有播放器；由听书一期补全）
 */
object PlayerController {

    fun getCurrentPlayer(): Any? = null

    fun getCurrentBook(): BookBean = ListenPlayerHelper.currentListenBook ?: BookBean()
}
