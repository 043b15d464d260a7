package com.zalroro.common.util

/** 每一行前加两个全角空格 */
fun String.indentEachLine(): String = lines().joinToString("\n") { "\u3000\u3000$it" }

/** 截到最多 maxLength 个字符 */
fun truncate(text: String, maxLength: Int): String = if (text.length > maxLength) text.substring(0, maxLength) else text
