/*
 * A single global hook lets the UI intercept ad link opens. Setting a new hook replaces the
 * previous one, and release removes it.
 */
package com.zalroro.peanut.videoAd.ad

/**
 * 广告要打开链接（落地页、下载）时先交给界面确认
 */
object OpenLinkHelper {
    private var listener: ((adLink: String?, listener: OpenLinkListener) -> Boolean)? = null

    /** 界面接管时返回 true，之后调用 listener 的确认或取消 */
    fun setListener(listener: (adLink: String?, listener: OpenLinkListener) -> Boolean) {
        this.listener = listener
    }

    fun release() {
        listener = null
    }

    /** 广告请求打开链接；没有界面接管时直接打开 */
    fun openLink(adLink: String?, listener: OpenLinkListener) {
        // With no hook, or a hook that returns false, the link is confirmed immediately.
        if (this.listener?.invoke(adLink, listener) != true) listener.onConfirm()
    }
}

interface OpenLinkListener {
    fun onConfirm()
    fun onCancel()
}
