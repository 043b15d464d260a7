/*
 * Keeps the logged-in user in memory; it is set only through upUserInfo. Membership is active
 * while vip_type is positive and the expiry, converted from seconds to milliseconds, is later than
 * now.
 */
package com.zalroro.common.http

import com.zallario.base.utils.SpUtils
import com.zalroro.common.bean.UserBean

/**
 * 当前登录用户（来自 /novel/user/userprofile）
 */
object UserManager {
    var user: UserBean? = null
        private set

    /** vip_type 1 为会员，2 为超级会员；vip_expire_time 为到期时间（秒） */
    val isVip: Boolean
        get() = user.let { it != null && it.vip_type > 0 && it.vip_expire_time * 1000 > System.currentTimeMillis() }

    /**
     * Super membership needs an active membership plus vip_type 2. An expired type 2 counts as
     * neither.
     */
    val isSVip: Boolean
        get() = isVip && user?.vip_type == 2

    fun upUserInfo(user: UserBean) {
        this.user = user
    }

    /** 广告定向用的性别：1 男，2 女，0 未选 */
    fun getAdGender(): Int = SpUtils.getString("SP_USER_GENDER").toIntOrNull() ?: 0
}
