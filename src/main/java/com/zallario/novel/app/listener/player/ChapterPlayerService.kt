package com.zallario.novel.app.listener.player

import android.app.Service
import android.content.Intent
import android.os.IBinder
import audio.AudioLoadCallback

/**
 * 听书播放服务（最简：未在播放；加载与播放由听书一期补全）
 */
class ChapterPlayerService : Service() {

    companion object {
        private var audioLoadListener: AudioLoadCallback? = null

        /** 正在朗读 */
        fun inListenRead(): Boolean = false

        /** 正在朗读或已暂停 */
        fun inListenReadOrPause(): Boolean = false

        /** 音频开始加载时回调 */
        fun setAudioLoadListener(listener: AudioLoadCallback) {
            audioLoadListener = listener
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
