/*
 * Wraps a list of emoji strings, empty by default.
 */
package com.zalroro.common.bean

data class EmojiListBean(val list: List<String> = emptyList())
