/*
 * Parcelable through @Parcelize, so a book can be put in an Intent or Bundle. Every field has a
 * default, and the var fields can be updated in place after loading. The unhighlighted tag text
 * joins the theme and each tag text with " · ", so a theme plus two tags gives three parts.
 */
package com.zalroro.common.bean

import android.os.Parcelable
import com.cydetra.novel.reader.bean.Tag
import kotlinx.parcelize.Parcelize

/**
 * 书籍（列表、书架、推荐共用）。r_ 开头的字段是客户端上报用的位置标记
 */
@Parcelize
data class BookBean(
    val id: String? = null,
    val name_public: String? = null,
    val author: String? = null,
    val cover_url: String? = null,
    val cover_url_ai_video: String? = null,
    val score: String? = null,
    val brief: BookBriefBean? = null,
    val theme: String? = null,
    val tags: List<Tag>? = null,
    val reading_chapter: String? = null,
    var in_bookshelf: Int? = 0,
    val trace_info: String? = null,
    val chapter_count: Int? = 0,
    val prospect_review: String? = null,
    val is_gray: Int = 0,
    var r_sort: Int = 0,
    var r_postion: String? = null,
    var r_module: String? = null,
    var r_open_type: String? = null,
) : Parcelable {
    /**
     * Empty string when brief or its content is missing, so views can bind it without null checks.
     */
    val briefStr: String get() = brief?.content ?: ""

    /** 主题与标签，不带高亮 */
    val tagThemeStrNoHighLight: String get() = (listOfNotNull(theme) + tags.orEmpty().map { it.text }).joinToString(" · ")
}
