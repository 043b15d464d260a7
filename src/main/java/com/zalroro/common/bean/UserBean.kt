/*
 * User record in which only vip_type can change; times are strings except the long expiry.
 */
package com.zalroro.common.bean

data class UserBean(
    val create_time: String,
    val headimage: String,
    val nickname: String,
    val update_time: String,
    val user_id: String,
    var vip_type:Int,
    val vip_expire_time:Long
)
