/*
 * Process-wide mutable state: the base URL, device and user ids, first-open flags, and restore and
 * splash progress.
 */
package config

import android.content.Context
import com.zallario.base.base.BaseApplication
import com.zallario.novel.R

/**
 * 全局运行状态
 */
object AppState {
    /**
     * Null until the first read or an explicit set.
     */
    private var baseUrl: String? = null

    /** 接口地址，默认取资源 base_url */
    var BASE_URL: String
        get() = baseUrl ?: context.getString(R.string.base_url).also { baseUrl = it }
        set(value) {
            baseUrl = value
        }

    val context: Context
        get() = BaseApplication.context

    val isDebug = false

    var imei: String? = null
    var oaId: String? = null
    var userId: String? = null
    var isFirstOpen = false
    var isFirstOpenSplash = false

    /** 最近阅读过则打开书架（毫秒） */
    var longReadLimit: Long? = 3 * 24 * 3600 * 1000L

    /** 最近阅读过则书城不再提示继续阅读（毫秒） */
    var STORE_HOT_READ_BOOK_CACHE_TIME: Long? = 30 * 60 * 1000L

    /** 广告点击还原已完成 */
    var isRestoreDone = false
        private set
    /**
     * Set through setSplashLoaded, which can also clear it again.
     */
    var isSplashLoaded = false
        private set

    /**
     * One-way: nothing here resets the flag to false.
     */
    fun onRestoreDone() {
        isRestoreDone = true
    }

    fun setSplashLoaded(loaded: Boolean) {
        isSplashLoaded = loaded
    }

    /** 分发渠道 */
    fun getChannel(): String = "official"
}
