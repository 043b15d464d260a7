package com.zalroro.common.bean

/** 生僻字 */
data class RareWordBean(
    val word: String = "",
    val pinyin: String? = null,
    val explain: String? = null,
)
