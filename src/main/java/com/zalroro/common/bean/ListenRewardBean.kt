package com.zalroro.common.bean

/** 听书奖励：免广告分钟数 */
data class ListenRewardBean(val reward_minutes: Int = 0)
