/*
 * Reads reader preferences from SpUtils on each access, and adds a tablet check based on the
 * screen size class.
 */
package com.cydetra.novel.reader.config

import android.content.Context
import android.content.res.Configuration
import com.zallario.base.utils.SpUtils

/**
 * 阅读器的应用设置
 */
object AppConfig {
    /** 横屏或平板时是否双页 */
    val doublePageHorizontal get() = SpUtils.getBoolean("doublePageHorizontal")

    /** 系统字体：1 衬线，2 等宽，其余无衬线 */
    val systemTypefaces get() = SpUtils.getInt("systemTypefaces")
}

/**
 * True for both the large and xlarge size buckets, because the masked size is compared with >=.
 */
val Context.isPad: Boolean
    get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
