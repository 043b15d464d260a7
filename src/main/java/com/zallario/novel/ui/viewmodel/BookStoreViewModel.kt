/*
 * Serves book-store screen data from AppRepository. Each public method passes one repository call
 * as a lambda to requestAsLiveData and returns the LiveData it produces, so callers observe
 * results instead of getting them directly. The methods share no state and need no call order.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.BookStoreListBean
import com.zalroro.common.bean.StoreSearchWordBean
import com.zalroro.common.bean.UserChannelBean
import com.zalroro.common.bean.req.StoreReq

class BookStoreViewModel(private val repository: AppRepository) : BaseViewModel(){
    /**
     * 获取书单
     */
    fun fetchBookStoreList(req:StoreReq): LiveData<BookStoreListBean>{
        // Only this request passes isShowLoading = true; the other requests here keep
        // requestAsLiveData's default for that argument.
        return  requestAsLiveData({repository.fetchBookStoreList(req)}, isShowLoading = true)
    }

    /**
     * 刷新书单
     */
    fun refreshBookStoreList(req:StoreReq): LiveData<List<BookBean>>{
        return  requestAsLiveData({repository.refreshBookStoreList(req)})
    }

    /**
     * 获取书城搜索词
     */
    fun getStoreSearchWordList(): LiveData<StoreSearchWordBean> {
        return requestAsLiveData({repository.getStoreSearchWordList()})
    }

    /**
     * 获取最近阅读的书
     */
    fun getLastReadBook(): LiveData<BookBean> {
        return requestAsLiveData({repository.getLastReadBook()})
    }

    fun fetchUserChannel():LiveData<UserChannelBean>{
        return requestAsLiveData({repository.fetchUserChannel()})
    }

}
