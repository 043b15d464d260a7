/*
 * Wraps the profile request for MineFragment in requestAsLiveData. MineFragment calls it on lazy
 * load and again after a VIP purchase event.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.UserBean

class MineViewModel(private val repository: AppRepository) : BaseViewModel() {
    /**
     * 用户信息（昵称、头像、会员状态）
     */
    fun fetchUserProfile(): LiveData<UserBean> {
        return requestAsLiveData({ repository.fetchUserProfile() })
    }
}
