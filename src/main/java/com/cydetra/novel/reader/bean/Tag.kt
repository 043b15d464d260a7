package com.cydetra.novel.reader.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** 书籍标签，type 为 tag_a、tag_b 或 sub_theme */
@Parcelize
data class Tag(
    val text: String = "",
    val type: String? = null,
) : Parcelable
