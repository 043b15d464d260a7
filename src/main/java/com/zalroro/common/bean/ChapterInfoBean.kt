package com.zalroro.common.bean

/**
 * 章节附加信息，各 map 以段落序号（从 1 起）为键
 */
data class ChapterInfoBean(
    val chapter_info: ChapterItemBean = ChapterItemBean(),
    val chapter_preview: ChapterPreviewBean? = null,
    val chapter_comment_list: List<CommentBean>? = null,
    val role_card: BookRoleBean? = null,
    val before_x_has_illustration: Int? = 0,
    val illustrations: Map<Int, ChapterIllustrationBean>? = null,
    val paragraph_comment_count_list: Map<Int, ParagraphCommentCountBean>? = null,
    val highlight_line: Map<Int, HighLightLineBean>? = null,
    val rare_words: Map<Int, RareWordBean>? = null,
    val attitude_list: Map<Int, AttitudeBean>? = null,
    val god_comment_list: Map<Int, CommentBean>? = null,
)
