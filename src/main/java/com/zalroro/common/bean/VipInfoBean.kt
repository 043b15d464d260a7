/*
 * Member-center product list; vip_type defaults to 1 when absent.
 */
package com.zalroro.common.bean

/** 会员中心 */
data class VipInfoBean(
    val product_list: List<VipProductBean> = emptyList(),
)

data class VipProductBean(
    val id: Int = 0,
    val name: String = "",
    val price: String = "",
    val vip_type: Int = 1,
)
