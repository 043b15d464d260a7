/*
 * One order: id, optional product name and a numeric status, 0 by default.
 */
package com.zalroro.common.bean

data class OrderBean(
    val order_id: String = "",
    val product_name: String? = null,
    val status: Int = 0,
)
