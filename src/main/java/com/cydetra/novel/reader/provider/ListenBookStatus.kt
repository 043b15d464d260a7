/*
 * Lets the layout ask whether listen-book mode is active.
 */
package com.cydetra.novel.reader.provider

/**
 * 听书状态：听书时排版不放广告和插图
 */
interface ListenBookStatus {
    val isListenReadBook: Boolean
}
