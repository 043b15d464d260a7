/*
 * Screen for listening to a book. onCreate fills in the book name and the current sentence,
 * subscribes to the sentence-update and play-state events, loads the voice options and reward
 * text, and binds to the player service. ListenPlayerHelper holds the shared service handle and
 * the current book. When the service connects, or when play is tapped, playback of this book
 * starts from ReadBook's current chapter and position, but only if the screen was opened from the
 * reader.
 */
package com.zallario.novel.ui.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.data.ReadBook
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.base.extension.observeEvent
import com.zallario.base.utils.SpUtils
import com.zallario.novel.IListenService
import com.zallario.novel.R
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityListenBookBinding
import com.zallario.novel.ui.viewmodel.ListenBookViewModel
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.VoiceBean

/**
 * 听书页：正在读的句子、播放/暂停、声音、免费时长和听书奖励。
 * 从阅读页进来时接着阅读页的章和位置听这本书
 */
class ListenBookActivity : BaseVmActivity<ActivityListenBookBinding, ListenBookViewModel>(), ServiceConnection {

    companion object {
        fun start(context: Context, book: BookBean?, fromRead: Boolean) {
            context.startActivity(
                Intent(context, ListenBookActivity::class.java).putExtra("key_book_bean", book).putExtra("from_read", fromRead)
            )
        }
    }

    /**
     * Read from the intent in onCreate and may be null. Its id is compared with
     * ListenPlayerHelper.currentListenBook to choose between pausing and starting.
     */
    private var mBookBean: BookBean? = null
    private var mToken: ListenPlayerHelper.ServiceToken? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBookBean = intent.getParcelableExtra("key_book_bean")
        mBinding.tvListenBookName.text = mBookBean?.name_public
        mBinding.tvListenContent.text = ListenPlayerHelper.currentListenContent
        mBinding.ivListenBack.click { finish() }
        mBinding.tvListenPlay.click {
            // When the playing book is this one, the button always calls pause. Otherwise it
            // starts this book, which happens only when the screen was opened from the reader.
            if (ListenPlayerHelper.currentListenBook?.id == mBookBean?.id) ListenPlayerHelper.pause() else startListen()
        }
        observeEvent<String>("listen_update") { mBinding.tvListenContent.text = it }
        observeEvent<Boolean>("com.qiniu.novel.play_state") { upPlayState() }
        mViewModel.fetchListenVoice().observe(this) {
            mBinding.tvListenFreeTime.text = "免费听书时长：${it.listen_free_time_tip}"
            showVoices(it.voice_list?.list.orEmpty())
        }
        // The stored listen_free_time value is sent with the reward request, and the text shows
        // reward_minutes.
        mViewModel.fetchListenReward(SpUtils.getLong("listen_free_time")).observe(this) {
            mBinding.tvListenReward.text = "听书奖励：${it.reward_minutes}分钟"
        }
        upPlayState()
        // onServiceConnected arrives later on the main thread and may start playback; the token is
        // kept for unbind in onDestroy.
        mToken = ListenPlayerHelper.bind(this, this)
    }

    /** 从阅读页进来：从阅读页的章和位置听 */
    private fun startListen() {
        if (!intent.getBooleanExtra("from_read", false)) return
        // Chapter ids become strings and the list keeps ReadBook's order, so durChapterIndex
        // points to the same chapter in it.
        val chapters = ReadBook.bookChapterList.map { Chapter(it.chapterId.toString(), it.title) }
        ListenPlayerHelper.playChapter(ReadBook.durChapterIndex, chapters, mBookBean, ReadBook.durChapterPos, true)
    }

    private fun upPlayState() {
        mBinding.tvListenPlay.text = if (ChapterPlayerService.inListenRead()) "暂停" else "播放"
    }

    /** 选中的声音存起来；正在听时这一章换声音从头读 */
    private fun showVoices(list: List<VoiceBean>) {
        mBinding.llListenVoice.removeAllViews()
        // An empty saved value falls back to the first voice. With an empty list, selected is null
        // and no row is highlighted.
        val selected = SpUtils.getString(ChapterPlayerService.KEY_VOICE).ifEmpty { list.firstOrNull()?.voice }
        list.forEach { voice ->
            mBinding.llListenVoice.addView(TextView(this).apply {
                text = voice.name
                setPadding(24, 12, 24, 12)
                setTextColor(ContextCompat.getColor(context, if (voice.voice == selected) R.color.read_chapter_current else R.color.read_text))
                click {
                    SpUtils.putString(ChapterPlayerService.KEY_VOICE, voice.voice)
                    // While playing or paused, the current chapter restarts at position 0 with the
                    // new voice; the rows are then rebuilt to move the highlight.
                    if (ChapterPlayerService.inListenReadOrPause()) ListenPlayerHelper.play(ChapterPlayerService.chapterIndex, 0)
                    showVoices(list)
                }
            })
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        ListenPlayerHelper.service = IListenService.Stub.asInterface(service)
        // Playback starts only when a different book, or none, is current, so reopening the screen
        // for the playing book does not restart it.
        if (ListenPlayerHelper.currentListenBook?.id != mBookBean?.id) startListen()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        ListenPlayerHelper.service = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mToken?.let { ListenPlayerHelper.unbind(it) }
    }
}
