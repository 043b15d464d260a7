/*
 * View model for the category page. fetchUserChannel and fetchCategoryData each wrap one
 * repository call with requestAsLiveData and return that LiveData for the caller to observe. No
 * state is kept between calls.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.CategoryBean
import com.zalroro.common.bean.UserChannelBean
import com.zalroro.common.bean.req.CategoryReq

class BookCategoryViewModel(private val repository: AppRepository) : BaseViewModel() {

    fun fetchUserChannel(): LiveData<UserChannelBean> {
        return requestAsLiveData({ repository.fetchUserChannel() })
    }

    /**
     * 获取分类筛选项与书单
     */
    fun fetchCategoryData(req: CategoryReq): LiveData<CategoryBean> {
        return requestAsLiveData({ repository.fetchCategoryData(req) })
    }
}
