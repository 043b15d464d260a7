/*
 * Theme entry with a nullable plot list and a mutable selection flag that defaults to false.
 */
package com.zalroro.common.bean

data class ThemeItem(
    val hot: Int,
    val icon: String,
    val plot_list: List<PlotItem>?,
    val text: String,
    var isSelected:Boolean = false
)
