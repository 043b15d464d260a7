package com.cydetra.novel.reader.page.entities

/**
 * 一个显示字符及其横向范围（start/end 已含 paddingLeft）
 */
data class TextChar(
    val charData: String,
    var start: Float,
    var end: Float,
    var selected: Boolean = false,
    var isRareWord: Boolean = false,
    var isHighLightLine: Boolean = false,
)
