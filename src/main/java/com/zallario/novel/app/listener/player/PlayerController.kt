/*
 * Exposes the listening service binder and book, giving the binder only while a book is being
 * listened to.
 */
package com.zallario.novel.app.listener.player

import com.zalroro.common.bean.BookBean

/**
 * 当前播放器
 */
object PlayerController {

    /** 有书在听（播放或暂停）时为播放服务，否则 null */
    fun getCurrentPlayer(): Any? = ListenPlayerHelper.service?.takeIf { ChapterPlayerService.inListenReadOrPause() }

    /**
     * Gives an empty BookBean rather than null.
     */
    fun getCurrentBook(): BookBean = ListenPlayerHelper.currentListenBook ?: BookBean()
}
