/*
 * Lets a listener know when an audiobook's audio starts loading.
 */
package audio

/**
 * 听书音频开始加载
 */
interface AudioLoadCallback {
    fun onAudioLoadStart()
}
