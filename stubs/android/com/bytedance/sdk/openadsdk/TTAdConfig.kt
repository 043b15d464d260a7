/*
 * Stand-in for the ByteDance ad SDK's start-up config (TTAdConfig and its Builder) and the
 * privacy controller it takes: the builder only keeps the values it is given.
 */
package com.bytedance.sdk.openadsdk

class TTAdConfig {
    var appId = ""
    var appName = ""
    var debug = false
    var titleBarTheme = 0
    var allowShowNotify = true
    var customController: TTCustomController? = null
    var keywords = ""
    var directDownloadNetworkType = intArrayOf()
    var supportMultiProcess = false
    var useMediation = false

    class Builder {
        private val c = TTAdConfig()

        fun appId(v: String) = apply { c.appId = v }
        fun appName(v: String) = apply { c.appName = v }
        fun debug(v: Boolean) = apply { c.debug = v }
        fun titleBarTheme(v: Int) = apply { c.titleBarTheme = v }
        fun allowShowNotify(v: Boolean) = apply { c.allowShowNotify = v }
        fun customController(v: TTCustomController) = apply { c.customController = v }
        fun keywords(v: String) = apply { c.keywords = v }
        fun directDownloadNetworkType(vararg v: Int) = apply { c.directDownloadNetworkType = v }
        fun supportMultiProcess(v: Boolean) = apply { c.supportMultiProcess = v }
        fun useMediation(v: Boolean) = apply { c.useMediation = v }
        fun build() = c
    }
}

/** 隐私信息的使用开关，由接入方继承 */
abstract class TTCustomController
