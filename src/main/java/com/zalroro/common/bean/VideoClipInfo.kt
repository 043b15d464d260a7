/*
 * Mutable URL and quality pair that is Parcelable through @Parcelize-generated code and is also
 * Serializable.
 */
package com.zalroro.common.bean

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoClipInfo(
    var video_url: String,
    var quality: String
): Parcelable, Serializable
