/*
 * Counts illustration exposures in SpUtils as the reader moves through pages. startReadTextPage
 * adds one when a page shows an illustration. It skips a repeat of the chapter and illustration
 * pair it remembers in memory.
 */
package com.cydetra.novel.reader.manager

import com.zallario.base.utils.SpUtils
import com.cydetra.novel.reader.page.entities.TextPage

/**
 * 插画曝光计数：读到带插画的页时记一次（同一张连续只记一次），打开全屏插画时页面把计数清零
 */
object IllustrationPageManager {
    private const val KEY_EXP_COUNT = "key_illustration_exp_count"
    private var lastIllustration: Pair<String, Int>? = null

    fun startReadTextPage(page: TextPage, chapterId: String) {
        // A page without an illustration leaves both the count and the remembered pair alone.
        val id = page.chapterIllustrationBean?.id?.takeIf { page.hasIllustration } ?: return
        // The same chapter and id as last time means the reader is still on that illustration, so
        // it is not counted again.
        if (lastIllustration == chapterId to id) return
        lastIllustration = chapterId to id
        SpUtils.putInt(KEY_EXP_COUNT, SpUtils.getInt(KEY_EXP_COUNT) + 1)
    }
}
