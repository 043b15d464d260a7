/*
 * Immutable event value made of a channel number and two boolean flags.
 */
package com.zalroro.common.bean

data class StoreGodViewEvent(val channel: Int, val hasRecommendV2: Boolean, val isFirstShow: Boolean)
