/*
 * Profile page. lazyLoadData fetches the user profile, and showUser fills in the nickname, avatar
 * and VIP state. An open_vip_success event reruns the same load, so the page refreshes after a VIP
 * purchase.
 */
package com.zallario.novel.ui.fragment

import coil.load
import com.blankj.utilcode.util.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.LazyFragment
import com.zallario.base.extension.click
import com.zallario.base.extension.observeEvent
import com.zallario.novel.databinding.FragmentMineBinding
import com.zallario.novel.ui.activity.VipCenterActivity
import com.zallario.novel.ui.viewmodel.MineViewModel
import com.zalroro.common.bean.UserBean
import com.zalroro.common.http.UserManager
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible

/**
 * 我的：昵称、头像、会员状态，开通会员进入会员中心
 */
class MineFragment : LazyFragment<FragmentMineBinding, MineViewModel>() {

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun initView() {
        ImmersionBar.setStatusBarView(this, mBinding.viewStatusBar)
        mBinding.tvOpenVip.click {
            VipCenterActivity.start(requireContext(), "mine")
        }
        // 开通成功后刷新会员状态
        viewLifecycleOwner.observeEvent<Boolean>("open_vip_success") { lazyLoadData() }
    }

    override fun lazyLoadData() {
        mViewModel.fetchUserProfile().observe(viewLifecycleOwner) { showUser(it) }
    }

    /**
     * The profile is stored in UserManager first. The VIP branch then reads UserManager.isVip and
     * isSVip rather than the fields of user.
     */
    private fun showUser(user: UserBean) {
        UserManager.upUserInfo(user)
        mBinding.tvNickName.text = user.nickname
        mBinding.ivUserHeader.load(user.headimage)
        // Both branches set every VIP view, so a reload after expiry or purchase leaves no stale
        // text.
        if (UserManager.isVip) {
            mBinding.ivVipLabel.visible()
            mBinding.tvVipType.text = if (UserManager.isSVip) "超级会员" else "会员"
            // vip_expire_time is in seconds, hence the factor of 1000 before it is formatted as a
            // date.
            mBinding.tvVipExpireTime.text = TimeUtils.millis2String(user.vip_expire_time * 1000, "yyyy-MM-dd") + " 到期"
            mBinding.tvOpenVip.text = "续费"
        } else {
            mBinding.ivVipLabel.gone()
            mBinding.tvVipType.text = "未开通会员"
            mBinding.tvVipExpireTime.text = "开通会员，免广告畅读"
            mBinding.tvOpenVip.text = "开通会员"
        }
    }
}
