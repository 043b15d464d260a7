/*
 * Shelf requests for ShelfTabFragment. fetchBookShelfList returns one page and delBookShelf
 * removes the given books, each as a LiveData from requestAsLiveData.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.PageBean

class BookShelfViewModel(private val repository: AppRepository) : BaseViewModel() {
    /**
     * 书架列表，page 从 0 开始
     */
    fun fetchBookShelfList(page: Int): LiveData<PageBean<BookBean>> {
        return requestAsLiveData({ repository.fetchBookShelfList(page) })
    }

    /**
     * 从书架删除，bookIds 为逗号分隔的书籍 id
     */
    fun delBookShelf(bookIds: String): LiveData<Any> {
        // bookIds arrives joined with commas, for example "12,34" for two books.
        return requestAsLiveData({ repository.delBookShelf(bookIds) })
    }
}
