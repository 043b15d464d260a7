/*
 * Narration data for one chapter, with defaults for every field.
 */
package com.zalroro.common.bean

/** 听书音频，url 为空表示还在合成 */
data class ChapterAudioBean(
    val chapter_id: String? = null,
    val url: String? = null,
    val duration: Long = 0,
    /** 每句的起始毫秒和文本 */
    val sentences: List<AudioSentenceBean>? = null,
)

/**
 * One sentence with its start time; defaults are 0 and an empty string.
 */
data class AudioSentenceBean(val start: Long = 0, val text: String = "")
