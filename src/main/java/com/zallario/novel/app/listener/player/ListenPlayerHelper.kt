package com.zallario.novel.app.listener.player

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.cydetra.novel.reader.bean.Chapter
import com.zallario.novel.IListenService
import com.zalroro.common.bean.BookBean

/**
 * 听书客户端：绑定播放服务（最简：绑定与解绑；播放控制由听书一期补全）
 */
object ListenPlayerHelper {

    class ServiceToken(val context: Context, val connection: ServiceConnection)

    var service: IListenService? = null

    /** 服务实例，未绑定时为 null */
    val instance: IListenService? get() = service

    /** 当前朗读的句子 */
    var currentListenContent: String? = null

    /** 当前朗读的书 */
    var currentListenBook: BookBean? = null

    fun bind(activity: Activity, connection: ServiceConnection): ServiceToken? {
        val ok = activity.bindService(Intent(activity, ChapterPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
        return if (ok) ServiceToken(activity, connection) else null
    }

    fun unbind(token: ServiceToken) {
        token.context.unbindService(token.connection)
    }

    fun isListening(): Boolean = ChapterPlayerService.inListenRead()

    fun isPlaying(): Boolean = ChapterPlayerService.inListenRead()

    fun pause() {}

    fun play(chapterIndex: Int, chapterPos: Int) {}

    fun playChapter(index: Int, chapters: List<Chapter>?, book: BookBean?, pos: Int, autoPlay: Boolean) {}

    fun stopListen() {}

    fun cancelListen(onDone: () -> Unit) {
        onDone()
    }
}
