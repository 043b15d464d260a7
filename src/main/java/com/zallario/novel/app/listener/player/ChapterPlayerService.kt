/*
 * Bound service that plays a book chapter by chapter. A binder call sets the chapter ids and book,
 * and load fetches the chapter's audio and sentence timings. A MediaPlayer plays the audio from
 * the sentence matching the requested text position, and completion loads the next chapter until
 * the ids run out. Playback state lives in the companion, so other code can query it without
 * binding.
 */
package com.zallario.novel.app.listener.player

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import audio.AudioLoadCallback
import com.blankj.utilcode.util.GsonUtils
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.provider.ListenBookStatus
import com.zallario.base.utils.SpUtils
import com.zallario.novel.IListenService
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.AudioSentenceBean
import com.zalroro.common.bean.BookBean
import com.zalroro.common.util.TimeMemory
import eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * 听书播放服务：按章取音频（fetchListenAudioInfo），MediaPlayer 播放，读完接着下一章；
 * 在总线上发出正在读的句子（listen_update）和播放状态（com.qiniu.novel.play_state）
 */
class ChapterPlayerService : Service(), CoroutineScope by MainScope() {

    /**
     * onCreate registers this as the listen status for chapter layout and as the listening proxy
     * for time tracking.
     */
    companion object : ListenBookStatus, TimeMemory.ListenProxy {
        /** 累计听书秒数，冷启动时拿去领听书奖励 */
        private const val KEY_LISTEN_TIME = "listen_free_time"

        /** 选中的声音 */
        const val KEY_VOICE = "key_listen_voice"

        private var audioLoadListener: AudioLoadCallback? = null

        /** 播放中（含取音频） */
        private var reading = false

        /** 正在听的章 */
        var chapterIndex = 0
            private set

        /** 正在朗读 */
        fun inListenRead(): Boolean = reading

        /** 正在朗读或已暂停 */
        fun inListenReadOrPause(): Boolean = ListenPlayerHelper.currentListenBook != null

        /** 音频开始加载时回调 */
        fun setAudioLoadListener(listener: AudioLoadCallback) {
            audioLoadListener = listener
        }

        /** 听书中排版不放广告和插图 */
        override val isListenReadBook: Boolean get() = inListenReadOrPause()
        override val isListening: Boolean get() = reading
        override val listenBookId: String? get() = ListenPlayerHelper.currentListenBook?.id
    }

    /**
     * Resolved from Koin on first use, so Koin must already be started.
     */
    private val repository: AppRepository by lazy { GlobalContext.get().get() }
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var prepared = false
    private var chapterIds: List<String> = emptyList()
    private var sentences: List<AudioSentenceBean> = emptyList()
    /**
     * Reset to -1 after release, so the first sentence of a new chapter is always posted.
     */
    private var sentenceIndex = -1
    private var loadJob: Job? = null
    private var playSince = 0L

    /** 播放中每 200ms 看一次读到了哪句 */
    private val progress = object : Runnable {
        override fun run() {
            upSentence()
            // Stops rescheduling once playback stops; setPlaying removes pending runs before
            // posting, which keeps loops from stacking.
            if (reading) handler.postDelayed(this, 200)
        }
    }

    private val binder = object : IListenService.Stub() {
        override fun playChapter(index: Int, chapterIds: MutableList<String>?, book: BookBean?, pos: Int, autoPlay: Boolean) {
            // A null id list becomes empty, so the load below finds no chapter and stops
            // listening.
            this@ChapterPlayerService.chapterIds = chapterIds.orEmpty()
            ListenPlayerHelper.currentListenBook = book
            SpUtils.putString("key_last_listen_book", GsonUtils.toJson(book))
            load(index, pos, autoPlay)
        }

        override fun play(chapterIndex: Int, chapterPos: Int) = load(chapterIndex, chapterPos, true)

        override fun pause() {
            // Flips the flag even before the player is prepared; the prepared listener then starts
            // playback only if reading is still true.
            setPlaying(!reading)
            val p = player?.takeIf { prepared } ?: return
            if (reading) p.start() else p.pause()
        }

        override fun stop() = stopListen()
    }

    override fun onCreate() {
        super.onCreate()
        ChapterProvider.setListenBookStatus(Companion)
        TimeMemory.listenProxy = Companion
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        stopListen()
        cancel()
        super.onDestroy()
    }

    /** 取第 index 章的音频，从章内位置 pos 所在的句子读起；没有这一章时结束听书 */
    private fun load(index: Int, pos: Int, autoPlay: Boolean) {
        // An index outside the id list, including the one after the last chapter, ends listening.
        val id = chapterIds.getOrNull(index) ?: return stopListen()
        release()
        chapterIndex = index
        setPlaying(autoPlay)
        audioLoadListener?.onAudioLoadStart()
        loadJob = launch {
            // When no voice is saved, null is sent. Fetch errors are swallowed and give a null
            // result.
            val audio = repository.fetchListenAudioInfo(id, SpUtils.getString(KEY_VOICE).ifEmpty { null }).catch { }.firstOrNull()
            val url = audio?.url
            // Without a URL the state goes to paused while the book stays set, so the service
            // counts as paused.
            if (url.isNullOrEmpty()) return@launch setPlaying(false)
            sentences = audio.sentences.orEmpty()
            val from = sentences.getOrNull(sentenceAt(index, pos))?.start ?: 0
            player = MediaPlayer().apply {
                setOnPreparedListener {
                    prepared = true
                    it.seekTo(from.toInt())
                    if (reading) it.start()
                    upSentence()
                }
                // Reads the companion's chapterIndex, so the next call is that index plus one, and
                // it ends listening after the last chapter.
                setOnCompletionListener { load(chapterIndex + 1, 0, true) }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and skip ahead.
                setOnErrorListener { _, _, _ -> setPlaying(false); true }
                setDataSource(url)
                prepareAsync()
            }
        }
    }

    /** 章内位置 pos 处的句子：在阅读页排好的这一章里依次找各句；阅读页不在这一章时从头读 */
    private fun sentenceAt(index: Int, pos: Int): Int {
        // Matching needs the reader to show the same chapter index of the same book; any other
        // case starts at sentence 0.
        val chapter = ReadBook.curTextChapter?.takeIf {
            it.position == index && ReadBook.book?.bookId?.toString() == ListenPlayerHelper.currentListenBook?.id
        } ?: return 0
        val content = chapter.content
        var from = 0
        // Each sentence is searched from the end of the previous match, and the first one ending
        // past pos is returned; return i leaves sentenceAt itself. For "AB. CD. EF." with pos 5,
        // "CD." spans 4 to 7, so index 1 is returned.
        sentences.forEachIndexed { i, s ->
            val at = content.indexOf(s.text, from)
            if (at < 0) return@forEachIndexed
            if (at + s.text.length > pos) return i
            from = at + s.text.length
        }
        return 0
    }

    /** 播放位置进到新的一句时发出这句 */
    private fun upSentence() {
        val p = player?.takeIf { prepared } ?: return
        // With starts in ascending order, this picks the sentence being played: starts 0, 1500 and
        // 3200 at position 2000 give index 1.
        val i = sentences.indexOfLast { it.start <= p.currentPosition }
        if (i < 0 || i == sentenceIndex) return
        sentenceIndex = i
        ListenPlayerHelper.currentListenContent = sentences[i].text
        EventBus.get("listen_update").post(sentences[i].text)
    }

    /** 播放状态：记下听书时长，发给各页面，开始或停止跟读 */
    private fun setPlaying(playing: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // Only time spent playing is added, in whole seconds: a 2.9 s stretch adds 2.
        if (reading) SpUtils.putLong(KEY_LISTEN_TIME, SpUtils.getLong(KEY_LISTEN_TIME) + (now - playSince) / 1000)
        playSince = now
        reading = playing
        EventBus.get("com.qiniu.novel.play_state").post(playing)
        handler.removeCallbacks(progress)
        if (playing) handler.post(progress)
    }

    private fun release() {
        loadJob?.cancel()
        player?.release()
        player = null
        prepared = false
        sentenceIndex = -1
    }

    private fun stopListen() {
        release()
        setPlaying(false)
        ListenPlayerHelper.currentListenBook = null
        ListenPlayerHelper.currentListenContent = null
    }
}
