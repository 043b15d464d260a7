/*
 * One label option; isSelected is var so the filter UI can toggle it in place.
 */
package com.zalroro.common.bean

data class PlotItem(
    val hot: Int = 0,
    val text: String = "",
    var isSelected: Boolean = false,
)
