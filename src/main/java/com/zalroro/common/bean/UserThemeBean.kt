package com.zalroro.common.bean

/** 新用户可选的偏好主题 */
data class UserThemeBean(
    val male: List<String> = emptyList(),
    val female: List<String> = emptyList(),
)
