/*
 * Bookshelf entry of item type 6, holding theme beans and a mutable selection flag.
 */
package com.zalroro.common.bean

data class ShelfThemeData(
    var themeList: List<ShelfThemeBean>,
    var isSelect: Boolean = false
) : IBookShelfType {
    override fun getItemType(): Int {
        return 6

    }

    override fun isSelected(): Boolean {
        return isSelect
    }
}
