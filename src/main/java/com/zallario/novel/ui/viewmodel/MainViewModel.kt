/*
 * Holds main-screen requests: syncing the user profile into UserManager, listen rewards, voice
 * config and gender selection as LiveData, and loading a book's chapter list into chapterBean.
 * Chapter loading branches on chapterCount. Above mRequestChapterMaxSize it starts one repository
 * request per fixed-size page, awaits them in page order and posts the merged list. Otherwise it
 * makes one request and posts its list. Paged failures are set on errorLiveData.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.ext.requestWithFlow
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.AppConfig
import com.zalroro.common.bean.ListenRewardBean
import com.zalroro.common.http.UserManager
import com.cydetra.novel.reader.bean.Chapter
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

class MainViewModel(private val repository: AppRepository) : BaseViewModel(){

   /**
    * Serves as both the page size for paged chapter loading and the count above which paging is
    * used.
    */
   private val mRequestChapterMaxSize = 2000;
    var chapterBean = EventLiveData<List<Chapter>>()


    fun fetchUserProfile() {
        requestWithFlow(
            block = {repository.fetchUserProfile()},
            onSuccess = {
                it?.let{ user -> UserManager.upUserInfo(user) }
            }
        )
    }

    fun fetchListenReward(listenTime: Long):LiveData<ListenRewardBean>{
        return requestAsLiveData({repository.fetchListenReward(listenTime)})
    }

    fun fetchListenVoice():LiveData<AppConfig>{
        return requestAsLiveData({repository.fetchListenVoice()})
    }

    fun userGenderSelect(gender: Int,theme: String): LiveData<Any> {
        return requestAsLiveData({repository.userGenderSelect(gender,theme)})
    }

    /**
     * A null or default-zero count, or any count up to 2000, takes the single-request path. For
     * example, 2000 makes one request and 2001 pages.
     */
    fun getChapterListWithPage(bookId: String, chapterCount: Int?=0){
       if (chapterCount != null && chapterCount > mRequestChapterMaxSize) {
           viewModelScope.launch { loadChapterPages(chapterCount,bookId) }
       }else{
           getChapterList(bookId)
       }

    }

    /** 章节数超过 mRequestChapterMaxSize 时按页并发请求，合并后发出 */
    private suspend fun loadChapterPages(total: Int, bookId: String) {
        try {
            // Ceiling division gives the page count: 4500 chapters gives (4500 + 1999) / 2000 = 3
            // pages, indices 0 to 2, each requested with page size 2000.
            val pages = (0 until (total + mRequestChapterMaxSize - 1) / mRequestChapterMaxSize).map {
                repository.fetchBookChapterListWithPage(bookId, it, mRequestChapterMaxSize, viewModelScope)
            }
            // Awaiting in list order keeps chapters in page order, and a page with a null list
            // adds nothing. A failed page throws here, so no partial list is posted.
            chapterBean.postValue(pages.flatMap { it.await().list.orEmpty() })
        } catch (e: Exception) {
            errorLiveData.value = e
        }
    }

    private fun getChapterList(bookId: String) {
        requestWithFlow(
            block = { repository.fetchBookChapterList(bookId, 0) },
            onSuccess = {
                chapterBean.postValue(it?.list)
            },
            isShowError = true
        )
    }

}
