/*
 * Shows purchasable membership products in a list and runs a purchase when one is tapped. onCreate
 * binds the list to mAdapter and fills it from the view model's center data. A tap calls buy,
 * which asks the view model for an order and hands its pay_info to BillingService.pay. Only a paid
 * result posts true on the open_vip_success bus channel and closes the screen; any other result
 * keeps the user here with a toast.
 */
package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import billing.BillingService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.databinding.ActivityVipCenterBinding
import com.zallario.novel.ui.viewmodel.VipViewModel
import com.zalroro.common.bean.VipProductBean
import eventbus.EventBus

/**
 * 会员中心：列出会员商品，点击商品下单并支付；只有支付成功才发出 open_vip_success
 */
class VipCenterActivity : BaseVmActivity<ActivityVipCenterBinding, VipViewModel>() {

    private val mAdapter = object : BaseQuickAdapter<VipProductBean, BaseViewHolder>(R.layout.item_vip_product) {
        override fun convert(holder: BaseViewHolder, item: VipProductBean) {
            // The price is inserted as-is after the ¥ sign, with no number formatting applied.
            holder.setText(R.id.tv_product_name, item.name).setText(R.id.tv_product_price, "¥${item.price}")
        }
    }

    companion object {
        /** 默认支付方式 */
        private const val PAYMENT_TYPE = 1

        /**
         * from 为打开会员中心的位置，如 read_feed_sdk、mine
         */
        fun start(context: Context, from: String) {
            val intent = Intent(context, VipCenterActivity::class.java)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding.ivBack.click { finish() }
        mBinding.rvProduct.layoutManager = LinearLayoutManager(this)
        mBinding.rvProduct.adapter = mAdapter
        // getItem(position) is the product in the tapped row; each tap calls buy again, which
        // starts a separate order request.
        mAdapter.setOnItemClickListener { _, _, position -> buy(mAdapter.getItem(position)) }
        mViewModel.fetchVipCenterData().observe(this) { mAdapter.setList(it.product_list) }
    }

    private fun buy(product: VipProductBean) {
        // The observer is tied to this activity, so the order result and the payment that follows
        // only run while the activity is at least started.
        mViewModel.preVipOrder(product.id, PAYMENT_TYPE).observe(this) { order ->
            BillingService.pay(order.pay_info) { paid ->
                if (paid) {
                    EventBus.with<Boolean>("open_vip_success").post(true)
                    finish()
                } else {
                    showToast("支付未完成")
                }
            }
        }
    }
}
