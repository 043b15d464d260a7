/*
 * Loads a theme's background image through Glide on a new thread and passes the result, or null on
 * any failure, to the callback.
 */
package com.cydetra.novel.reader.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.cydetra.novel.reader.data.ReadThemeBean
import splitties.init.appCtx
import kotlin.concurrent.thread

/**
 * 主题背景图加载，回调在后台线程
 */
class NovelThemeBgUtils private constructor() {

    fun loadThemeBgDrawable(bean: ReadThemeBean, callback: (Drawable?) -> Unit) {
        // submit().get() blocks until the load ends, so it runs off the caller's thread.
        thread { callback(runCatching { Glide.with(appCtx).load(bean.bg.image).submit().get() }.getOrNull()) }
    }

    companion object {
        private val single by lazy { NovelThemeBgUtils() }

        @JvmStatic
        fun getInstance() = single
    }
}
