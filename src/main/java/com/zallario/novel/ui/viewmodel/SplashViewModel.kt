/*
 * Each fetch launches in viewModelScope, so it is cancelled with the ViewModel, and hands its
 * result to LiveData that the splash screen observes.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestWithFlow
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.AppInitBean
import com.zalroro.common.bean.RestoreBean
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 开屏：初始化 → 广告点击还原 → 配置。每一步无论成败都会发出结果，开屏不会卡住
 */
class SplashViewModel(private val repository: AppRepository) : BaseViewModel() {
    /** 初始化失败时发出 null，启动链照样继续 */
    val appInitLiveData = MutableLiveData<AppInitBean?>()
    val restoreLiveData = MutableLiveData<RestoreBean?>()
    val restoreErrorLiveData = MutableLiveData<Throwable>()

    fun fetchAppInit() {
        viewModelScope.launch {
            // catch sits upstream of collect, so only errors from the repository flow become the
            // null value.
            repository.fetchAppInit().catch { appInitLiveData.value = null }.collect { appInitLiveData.value = it }
        }
    }

    fun fetchAdClickRestore() {
        viewModelScope.launch {
            // Failures go to a separate error LiveData and leave restoreLiveData untouched, so
            // observers must watch both.
            repository.fetchAdClickRestore().catch { restoreErrorLiveData.value = it }.collect { restoreLiveData.value = it }
        }
    }

    /** 服务端配置交给 TaskConfigManager */
    fun fetchAppConfig() {
        // A null config is skipped and nothing is stored.
        requestWithFlow({ repository.fetchAppConfig() }, { it?.let { config -> TaskConfigManager.setAppConfig(config) } })
    }

    fun getEmojiList() {
        requestWithFlow({ repository.getEmojiList() }, {})
    }
}
