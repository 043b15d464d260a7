/*
 * Holds at most one MediaPlayer: load releases the previous one and prepares the new source
 * asynchronously, and the prepared and playWhenPrepared flags gate every other call. A startPlay
 * before preparation finishes is remembered and run from the prepared callback, and pause or
 * release cancels it. State changes and errors go to one listener, which may be set before or
 * after load.
 */
package com.zalroro.common.audio

import android.media.MediaPlayer
import android.net.Uri
import splitties.init.appCtx

/**
 * 播放一段音频（高亮划线的原声），基于 MediaPlayer
 */
class AudioPlayer {

    enum class PlayerState { PREPARED, PLAYING, PAUSED, COMPLETED }

    interface PlaybackListener {
        fun onStateChanged(state: PlayerState)
        fun onProgressUpdate(total: Int, curPosition: Int)
        fun onError(errorMsg: String)
    }

    private var player: MediaPlayer? = null
    private var listener: PlaybackListener? = null
    private var prepared = false
    private var playWhenPrepared = false

    /** 时长（毫秒），未加载时为 0 */
    val duration: Int get() = if (prepared) player?.duration ?: 0 else 0

    fun setPlaybackListener(listener: PlaybackListener) {
        this.listener = listener
    }

    fun load(uri: Uri) {
        release()
        player = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                listener?.onStateChanged(PlayerState.PREPARED)
                if (playWhenPrepared) startPlay()
            }
            setOnCompletionListener { listener?.onStateChanged(PlayerState.COMPLETED) }
            // Returning true marks the error as handled, so MediaPlayer does not then fire the
            // completion callback.
            setOnErrorListener { _, what, extra ->
                listener?.onError("error $what/$extra")
                true
            }
            setDataSource(appCtx, uri)
            prepareAsync()
        }
    }

    fun startPlay() {
        if (!prepared) {
            playWhenPrepared = true
            return
        }
        player?.start()
        listener?.onStateChanged(PlayerState.PLAYING)
    }

    fun isPlaying(): Boolean = prepared && player?.isPlaying == true

    fun pause() {
        playWhenPrepared = false
        // Because of the isPlaying guard, pausing an idle or unprepared player emits no PAUSED
        // event.
        if (isPlaying()) {
            player?.pause()
            listener?.onStateChanged(PlayerState.PAUSED)
        }
    }

    fun release() {
        player?.release()
        player = null
        prepared = false
        playWhenPrepared = false
    }
}
