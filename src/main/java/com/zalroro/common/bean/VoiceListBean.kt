package com.zalroro.common.bean

/** 听书音色 */
data class VoiceListBean(val list: List<VoiceBean> = emptyList())
