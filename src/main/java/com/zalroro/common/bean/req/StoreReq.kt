/*
 * Carries request fields: four optional filter strings that default to null, then mutable paging
 * and refresh values that start at zero or null.
 */
package com.zalroro.common.bean.req

data class StoreReq(

    val card_type:String? = null,
    val option_type:String? = null,
    val option:String? = null,
    val theme:String? = null,

    //列表页刷新
    var channel: Int = 0,
    var rec_page: Int = 0,
    var view_god: Int = 0,
    var page: Int = 0,
    var jump_unread_book: Int = 0,
    var last_bookid: String? = null,
    var selected_options: String? = null

)
