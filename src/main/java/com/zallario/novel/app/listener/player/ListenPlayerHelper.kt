/*
 * Client side of listening playback. It binds ChapterPlayerService and forwards control calls to
 * the stored binder; these calls do nothing while the binder is null. It also holds the book and
 * sentence the service publishes. cancelListen moves the reader back to the sentence being heard.
 */
package com.zallario.novel.app.listener.player

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.data.ReadBook
import com.zallario.novel.IListenService
import com.zalroro.common.bean.BookBean

/**
 * 听书客户端：绑定播放服务，经 binder 控制播放，保存正在听的书和句子
 */
object ListenPlayerHelper {

    /**
     * Keeps the context and connection needed to unbind later.
     */
    class ServiceToken(val context: Context, val connection: ServiceConnection)

    /** 播放服务的 binder，未绑定时为 null */
    var service: IListenService? = null

    /** 当前朗读的句子 */
    var currentListenContent: String? = null

    /** 当前朗读的书，没有在听时为 null */
    var currentListenBook: BookBean? = null

    fun bind(context: Context, connection: ServiceConnection): ServiceToken? {
        val ok = context.bindService(Intent(context, ChapterPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
        // Null when the system refused the binding.
        return if (ok) ServiceToken(context, connection) else null
    }

    fun unbind(token: ServiceToken) {
        token.context.unbindService(token.connection)
    }

    /** 有书在听（播放或暂停） */
    fun isListening(): Boolean = ChapterPlayerService.inListenReadOrPause()

    fun isPlaying(): Boolean = ChapterPlayerService.inListenRead()

    /** 播放中暂停，暂停中继续 */
    fun pause() {
        service?.pause()
    }

    fun play(chapterIndex: Int, chapterPos: Int) {
        service?.play(chapterIndex, chapterPos)
    }

    fun playChapter(index: Int, chapters: List<Chapter>?, book: BookBean?, pos: Int, autoPlay: Boolean) {
        // Null chapters become a null id list, which the service treats as empty, so listening
        // stops.
        service?.playChapter(index, chapters?.map { it.id }, book, pos, autoPlay)
    }

    fun stopListen() {
        service?.stop()
    }

    /** 不从当前页听：阅读页回到正在读的句子所在的页，再回调 onDone */
    fun cancelListen(onDone: () -> Unit) {
        // Pages to the chapter text that holds the current sentence; if the chapter or sentence is
        // missing, onDone runs directly.
        val toSentence = {
            val chapter = ReadBook.curTextChapter
            val at = chapter?.content?.indexOf(currentListenContent ?: "") ?: -1
            if (chapter != null && at >= 0) ReadBook.skipToPage(chapter.getPageIndexByCharIndex(at, true), onDone) else onDone()
        }
        val index = ChapterPlayerService.chapterIndex
        // Skips to the listened chapter first, unless the reader already shows it with laid-out
        // text.
        if (ReadBook.durChapterIndex == index && ReadBook.curTextChapter != null) toSentence()
        else ReadBook.skipToChapter(index, 0) { toSentence() }
    }
}
