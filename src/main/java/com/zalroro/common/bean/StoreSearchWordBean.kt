package com.zalroro.common.bean

/** 书城搜索框轮播词 */
data class StoreSearchWordBean(val word_list: List<String> = emptyList())
