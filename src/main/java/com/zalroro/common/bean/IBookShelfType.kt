/*
 * Shelf entries report their view type and whether they are selected.
 */
package com.zalroro.common.bean

/** 书架列表项 */
interface IBookShelfType {
    fun getItemType(): Int
    fun isSelected(): Boolean
}
