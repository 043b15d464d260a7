/*
 * Each wrapper class returns a constant itemType, which a multi-item adapter uses to pick the
 * layout for each row; the numbers double as the row kinds listed above.
 */
package com.zalroro.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** 分类页列表项：1 主题 2 标签 3 选项 4 书籍 5 空 */
interface ICategoryType : MultiItemEntity

class CategoryThemeData(val themeListBean: ThemeListBean) : ICategoryType {
    override val itemType: Int get() = 1
}

class CategoryLabelData(val labelListBean: LabelListBean) : ICategoryType {
    override val itemType: Int get() = 2
}

class CategoryOptionData(val selectConfigBean: SelectConfigBean) : ICategoryType {
    override val itemType: Int get() = 3
}

class CategoryBookData(val bookBean: BookBean) : ICategoryType {
    override val itemType: Int get() = 4
}

/**
 * Carries no data and only fills a row of type 5.
 */
class CategoryEmptyData : ICategoryType {
    override val itemType: Int get() = 5
}
