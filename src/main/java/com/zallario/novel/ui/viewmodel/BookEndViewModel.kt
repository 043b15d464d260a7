/*
 * Loads pages of end-of-book recommendations into bookEndList. The caller passes bookId and page,
 * then observes bookEndList rather than a returned value.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestWithFlow
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.BookEndRecommendBean

/**
 * 书末推荐页
 */
class BookEndViewModel(private val repository: AppRepository) : BaseViewModel() {

    /** 书末推荐的一页 */
    val bookEndList = MutableLiveData<BookEndRecommendBean>()

    /** page 从 0 起 */
    fun fetchBookEndRecommendList(bookId: String, page: Int) {
        // A null result leaves bookEndList on the previous page.
        requestWithFlow({ repository.fetchBookEndRecommendList(page, bookId) }, { it?.let { bookEndList.value = it } })
    }
}
