package com.cydetra.novel.reader.repo

import com.zallario.base.base.BaseRepository
import com.zallario.novel.app.api.Api
import com.zalroro.common.bean.ChapterInfoBean
import network.ApiUrl
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

/**
 * 阅读器数据层
 */
class ReaderRepository : BaseRepository() {

    /**
     * 章节附加信息（评论、划线、插图、角色卡、预告等）；失败时抛出
     */
    suspend fun fetchChapterInfoBean(chapterId: Long): ChapterInfoBean? =
        RxHttp.postEncryptJson(Api.BASE_URL + ApiUrl.path("/novel/novel/chapterinfo"))
            .add("chapter_id", chapterId)
            .toResponse<ChapterInfoBean?>()
            .await()
}
