/*
 * Holds one voice entry's display data, with a selection flag that starts false.
 */
package com.zalroro.common.bean

data class VoiceBean(
    var voice: String,
    var name: String,
    var avatar: String,
    var isSelect:Boolean = false,
    var type: Int,
)
