package com.zalroro.common.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** 书籍简介：两段 */
@Parcelize
data class BookBriefBean(
    val content: String? = null,
    val content_1: String? = null,
) : Parcelable
