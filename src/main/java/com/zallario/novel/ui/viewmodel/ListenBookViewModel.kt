/*
 * Listen-mode requests: the voice list with the free listening time from the app config, and the
 * reward for a given total of listened seconds. Each is returned as a LiveData from
 * requestAsLiveData.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.AppConfig
import com.zalroro.common.bean.ListenRewardBean

class ListenBookViewModel(private val repository: AppRepository) : BaseViewModel() {

    /** 声音列表和免费听书时长（appconfig） */
    fun fetchListenVoice(): LiveData<AppConfig> = requestAsLiveData({ repository.fetchListenVoice() })

    /** 按累计听书秒数领的奖励 */
    fun fetchListenReward(listenTime: Long): LiveData<ListenRewardBean> = requestAsLiveData({ repository.fetchListenReward(listenTime) })
}
