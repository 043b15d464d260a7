package com.cydetra.novel.reader.bean

import com.zalroro.common.bean.BookBriefBean
import com.zalroro.common.bean.CommentBean
import com.zalroro.common.util.indentEachLine

/**
 * Equality, hashCode and copy() cover every constructor field, including the var ones, so changing
 * a field after storing the object in a set or map key changes its hash.
 */
data class BookDetailsBean(
	 val author: String,
	 val category: String?,
	 val cover_url: String,
	var cover_url_ai_video:String?,
	var cover_url_ai_video_big: String?,
	 val cpNovelId: String,
	 val brief: BookBriefBean?,
	 val channel: Int?,
	 var in_bookshelf: Int?,
	 val serialization_status: String,
	 val name: String,
	 val name_public: String?,
	 val status: String,
	 val id: String,
	 val words_num: Int,
	 var tags: List<Tag>?,
	 var reader_num: Int? = 0,//阅读量
	 var score: String?,//评分
	 val theme: String?,
	 val sub_theme: String?,//子主题
	 var paragraph_num: Int,//总段落数
	 var last_chapter_id: Long,//最后章节id
	 var hot: String,//热度
	 var total_read_time: Long,//总阅读时长
	 val chapter_count: Int,//章节数
	 val grade: Int?, //作品等级
	 val recommendation: String?,
	 val male_info: LeadBean?, //男/女主角介绍
	 val female_info: LeadBean?, //男/女主角介绍
	 val comment_list: MutableList<CommentBean>, //书评列表
	 val copyright_source: String?,
	 val rank: Int?,
	 val rank_name: String?,
	 val is_gray: Int,
	 val free_ad_time: Int,
	 var is_first_read: Int,
	 val prospect_review_1: String?,
) {
	/**
	 * Recomputed on each read; the brief parts present are joined by one newline, and a missing brief
	 * gives an empty string.
	 */
	val briefStr: String get() = brief?.let { listOfNotNull(it.content, it.content_1).joinToString("\n") } ?: ""
	/**
	 * Each part is indented on its own, so lines after the newline are indented too.
	 */
	val briefStrIndent: String get() = brief?.let { listOfNotNull(it.content?.indentEachLine(), it.content_1?.indentEachLine()).joinToString("\n") } ?: ""
}
