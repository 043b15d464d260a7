/*
 * Each method returns the LiveData that requestAsLiveData builds for one repository call; nothing
 * is cached in the ViewModel, so every caller observes the LiveData handed back to it.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.PreOrderBean
import com.zalroro.common.bean.VipInfoBean

class VipViewModel(private val repository: AppRepository) : BaseViewModel() {
    /**
     * 会员中心的商品
     */
    fun fetchVipCenterData(): LiveData<VipInfoBean> {
        return requestAsLiveData({ repository.fetchVipCenterData() })
    }

    /**
     * 下单，得到支付参数
     */
    fun preVipOrder(productId: Int, paymentType: Int): LiveData<PreOrderBean> {
        return requestAsLiveData({ repository.preVipOrder(productId, paymentType) })
    }
}
