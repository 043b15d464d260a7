package com.zalroro.common.bean

/** 下单结果 */
data class PreOrderBean(
    val order_id: String = "",
    val pay_info: String? = null,
)
