/*
 * AppRepository wraps the app's HTTP endpoints as one method per call, each joining Api.BASE_URL
 * to the ApiUrl.path result for a fixed route and posting through RxHttp.postEncryptJson. Each
 * method adds its arguments as body keys and parses the reply with toResponse into a typed bean.
 * All but one method return a cold Flow that runs upstream on Dispatchers.IO.
 * fetchBookChapterListWithPage instead returns a Deferred started in the caller's scope. Apart
 * from reading AppState in fetchAdClickRestore, the methods share no state and need no call order.
 */
package com.zallario.novel.app.repo

import config.AppState
import network.ApiUrl
import com.zallario.base.base.BaseRepository
import com.zallario.novel.app.api.Api
import com.zalroro.common.bean.AddHistoryRepBean
import com.zalroro.common.bean.AppConfig
import com.zalroro.common.bean.AppInitBean
import com.zalroro.common.bean.BackReadRetentionBean
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.BookEndRecommendBean
import com.zalroro.common.bean.BookStoreListBean
import com.zalroro.common.bean.CategoryBean
import com.zalroro.common.bean.ChapterAudioBean
import com.zalroro.common.bean.ChapterContentBean
import com.zalroro.common.bean.ChapterEndBookListBean
import com.zalroro.common.bean.ChapterIntroBean
import com.zalroro.common.bean.CommentBean
import com.zalroro.common.bean.EmojiListBean
import com.zalroro.common.bean.EventReportBean
import com.zalroro.common.bean.ListenRewardBean
import com.zalroro.common.bean.OrderBean
import com.zalroro.common.bean.PageBean
import com.zalroro.common.bean.PreOrderBean
import com.zalroro.common.bean.PushInfoBean
import com.zalroro.common.bean.RestoreBean
import com.zalroro.common.bean.SearchPageBean
import com.zalroro.common.bean.SearchSugBean
import com.zalroro.common.bean.StoreSearchWordBean
import com.zalroro.common.bean.UserBean
import com.zalroro.common.bean.UserChannelBean
import com.zalroro.common.bean.VipInfoBean
import com.zalroro.common.bean.req.CategoryReq
import com.zalroro.common.bean.req.RelatedBooksReq
import com.zalroro.common.bean.req.StoreReq
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import me.hgj.jetpackmvvm.ext.util.toJson
import rxhttp.async
import rxhttp.asFlow
import rxhttp.repeat
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

/**
 * 主页数据层
 */
class AppRepository : BaseRepository() {

    /**
     * 获取书评列表
     */
    fun fetchBookCommentList(page: Int, bookId: String): Flow<PageBean<CommentBean>> {
        // The URL is Api.BASE_URL with the result of ApiUrl.path for the route appended, and every
        // method below builds its URL the same way before creating the request.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/bookcommentlist")
        // page and book_id go into the body. toResponse parses the reply into
        // PageBean<CommentBean>, and flowOn(Dispatchers.IO) runs the request on the IO dispatcher
        // whatever thread collects the flow.
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("book_id", bookId)
            .toResponse<PageBean<CommentBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/点踩书评
     */
    fun likeBookComment(commentId: String, status: Int): Flow<Any> {
        // This is one of four comment-vote methods that send the same comment_id and status keys
        // and differ only in route.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/likebookcomment")
        // The reply is parsed as Any, so collectors learn only whether the call succeeded or
        // threw, not any returned state; status is passed through unchanged.
        return RxHttp.postEncryptJson(url)
            .add("comment_id", commentId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/点踩章节评论
     */
    fun likeChapterComment(commentId: String, status: Int): Flow<Any> {
        // Chapter-comment votes use the same body as book-comment votes under their own route.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/likechaptercomment")
        // As with every Flow method here, nothing is sent until the flow is collected, and
        // collecting it twice sends two requests.
        return RxHttp.postEncryptJson(url)
            .add("comment_id", commentId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/点踩评论(章节段落评论)
     */
    fun likeChapterParagraphComment(commentId: String, status: Int): Flow<Any> {
        // Paragraph-comment votes use the same comment_id and status body under a separate route.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/likechapterparagraphcomment")
        return RxHttp.postEncryptJson(url)
            .add("comment_id", commentId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/点踩评论(插图)
     */
    fun likeChapterIllustrationComment(commentId: String, status: Int): Flow<Any> {
        // These are votes on comments about an illustration; likeIllustration below votes on the
        // illustration itself, keyed by illustration_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/likechapterillustrationcomment")
        return RxHttp.postEncryptJson(url)
            .add("comment_id", commentId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/取消点赞角色卡片
     */
    fun likeRoleCard(cardId: String, status: Int): Flow<Any> {
        // Role-card likes are under the novel route group rather than the comment group, and they
        // send card_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/likerolecard")
        return RxHttp.postEncryptJson(url)
            .add("card_id", cardId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/点踩高亮
     */
    fun likeHighLight(highlightId: String, status: Int): Flow<Any> {
        // The highlight is identified by highlight_id, and the reply is again ignored beyond
        // success or failure.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/likechapterparagraphhighlight")
        return RxHttp.postEncryptJson(url)
            .add("highlight_id", highlightId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/取消点赞插图
     */
    fun likeIllustration(id: Int, status: Int): Flow<Any> {
        // Here the id is an Int, unlike the String ids of the other vote methods; the same
        // illustration_id key is used by dissIllustration and fetchChapterIllustrationCommentList.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/likeillustration")
        return RxHttp.postEncryptJson(url)
            .add("illustration_id", id)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 点赞/取消点赞爽文预告
     */
    fun likeChapterPreview(previewId: String, status: Int): Flow<Any> {
        // The preview is identified by preview_id, with the same status and Any reply as the other
        // vote calls.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/likeexcitingpreview")
        return RxHttp.postEncryptJson(url)
            .add("preview_id", previewId)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取章节介绍
     */
    fun getChapterIntro(
        chapterId: Long
    ): Flow<ChapterIntroBean> {
        // chapterId is a Long here, while fetchChapterContent takes a String; both are sent under
        // chapter_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/chapterintro")
        return RxHttp.postEncryptJson(url)
            .add("chapter_id", chapterId)
            .toResponse<ChapterIntroBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取语音朗读audio语音包
     */
    fun fetchListenVoice(): Flow<AppConfig> {
        // This posts to the same appconfig route as fetchAppConfig, sends no parameters and parses
        // the same AppConfig type, so callers read the voice data out of the full config.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/appconfig")
        return RxHttp.postEncryptJson(url)
            .toResponse<AppConfig>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取语音音频，初始轮询（每隔2s调用一次，持续20次请求）
     */
    fun fetchListenAudioInfo(chapterId: String?, voice: String? = null): Flow<ChapterAudioBean> {
        // This uses the same route and body as fetchListenAudioOnce, with polling added.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/getlistenbookinfo")
        // repeat(20, 2000) re-sends up to 20 times with 2000 ms between sends, and the lambda
        // stops it at the first response whose url is neither null nor empty. For example, if the
        // url first appears in the fourth response, no fifth request goes out. Both chapterId and
        // voice may be null and are passed to add as given.
        return RxHttp.postEncryptJson(url)
            .add("chapter_id", chapterId)
            .add("voice", voice)
            .toResponse<ChapterAudioBean>()
            .repeat(20, 2000) { audio ->
                // 音频地址返回后停止轮询
                !audio.url.isNullOrEmpty()
            }
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /** 获取语音音频，单次请求 */
    fun fetchListenAudioOnce (chapterId: String?, voice: String? = null): Flow<ChapterAudioBean> {
        // This is the same call as fetchListenAudioInfo without repeat, so the flow yields the one
        // parsed response even when its url is still empty.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/getlistenbookinfo")
        return RxHttp.postEncryptJson(url)
            .add("chapter_id", chapterId)
            .add("voice", voice)
            .toResponse<ChapterAudioBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取听书奖励
     */
    fun fetchListenReward(
        listenTime : Long
    ): Flow<ListenRewardBean> {
        // listenTime is sent under listen_time exactly as the caller gives it; no conversion
        // happens here.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/getlistenreward")
        return RxHttp.postEncryptJson(url)
            .add("listen_time", listenTime)
            .toResponse<ListenRewardBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取书籍信息
     */
    fun fetchBookBean(bookId: String): Flow<BookBean> {
        // This has the same bookinfo route and book_id body as fetchBookInfo; the two differ only
        // in whether the reply is parsed into BookBean or BookDetailsBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookinfo")
        return RxHttp.postEncryptJson(url)
            .add("book_id", bookId)
            .toResponse<BookBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 提交用户态度
     */
    fun submitUserAttitude(attitude_id: Int, index: Int, status: Int): Flow<ChapterIntroBean> {
        // The three ints are sent as attitude_id, index and status, and the reply is parsed as
        // ChapterIntroBean, the same type getChapterIntro returns.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/subuserattitude")
        return RxHttp.postEncryptJson(url)
            .add("attitude_id", attitude_id)
            .add("index", index)
            .add("status", status)
            .toResponse<ChapterIntroBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取小说书籍上次阅读记录
     */
    fun getLastReadBook(): Flow<BookBean> {
        // This is a parameterless request whose reply is parsed as a single BookBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/getreadonbook")
        return RxHttp.postEncryptJson(url)
            .toResponse<BookBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取用户当前感兴趣的书籍
     */
    fun getNotificationBook(): Flow<BookBean> {
        // Like getLastReadBook, it sends no body fields and parses one BookBean, from a different
        // route.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/getusercurinterestedbook")
        return RxHttp.postEncryptJson(url)
            .toResponse<BookBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取APP配置
     */
    fun fetchAppConfig(): Flow<AppConfig> {
        // This has the same route, empty body and result type as fetchListenVoice.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/appconfig")
        return RxHttp.postEncryptJson(url)
            .toResponse<AppConfig>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * APP初始化
     */
    fun fetchAppInit(): Flow<AppInitBean> {
        // The init call sends no parameters; its result is AppInitBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/init")
        return RxHttp.postEncryptJson(url)
            .toResponse<AppInitBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取用户信息
     */
    fun fetchUserProfile(): Flow<UserBean> {
        // The three user getters below take no parameters and differ only in route and result
        // type.
        val url = Api.BASE_URL + ApiUrl.path("/novel/user/userprofile")
        return RxHttp.postEncryptJson(url)
            .toResponse<UserBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取用户渠道信息
     */
    fun fetchUserChannel(): Flow<UserChannelBean> {
        // The channel information is parsed into UserChannelBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/user/getuserchannel")
        return RxHttp.postEncryptJson(url)
            .toResponse<UserChannelBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取会员中心内容
     */
    fun fetchVipCenterData(): Flow<VipInfoBean> {
        // The VIP center data is parsed into VipInfoBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/user/vipcenter")
        return RxHttp.postEncryptJson(url)
            .toResponse<VipInfoBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取书城内容
     */
    fun fetchBookStoreList(req: StoreReq): Flow<BookStoreListBean> {
        // req.toJson() serializes the StoreReq, and addAll copies the top-level keys of that JSON
        // object into the body. Unless a field's serialized name is fixed, renaming a StoreReq
        // field therefore changes the key the server receives.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookstoreinfov2")
        return RxHttp.postEncryptJson(url)
            .addAll(req.toJson())
            .toResponse<BookStoreListBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 分类列表
     */
    fun fetchCategoryData(req: CategoryReq): Flow<CategoryBean> {
        // CategoryReq is flattened into the body the same way, through toJson and addAll.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookcategory")
        return RxHttp.postEncryptJson(url)
            .addAll(req.toJson())
            .toResponse<CategoryBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取推送配置
     */
    fun fetchPushInfo(regId: String): Flow<PushInfoBean> {
        // The push registration id is sent under reg_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/message/getpushconf")
        return RxHttp.postEncryptJson(url)
            .add("reg_id", regId)
            .toResponse<PushInfoBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取搜索提示词
     */
    fun getStoreSearchWordList(): Flow<StoreSearchWordBean> {
        // The search prompt words take no parameters.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/searchpromptwordlist")
        return RxHttp.postEncryptJson(url)
            .toResponse<StoreSearchWordBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 热搜书籍列表
     */
    fun fetchBookHotSearchList(page: Int): Flow<SearchPageBean<BookBean>> {
        // Hot-search results are parsed into SearchPageBean, not the PageBean used by the other
        // lists.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookhotsearchlist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .toResponse<SearchPageBean<BookBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 搜索提示语
     */
    fun fetchSearchSugList(page: Int, keywords: String): Flow<PageBean<SearchSugBean>> {
        // keywords is sent unchanged, including when it is empty, alongside the page number.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/booksearchsuglist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("keywords", keywords)
            .toResponse<PageBean<SearchSugBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 搜索书籍
     */
    fun fetchBookSearchList(page: Int, keywords: String): Flow<PageBean<BookBean>> {
        // The body has the same page and keywords shape as fetchSearchSugList, but the reply is a
        // PageBean of BookBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/booksearch")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("keywords", keywords)
            .toResponse<PageBean<BookBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 充值订单列表
     */
    fun fetchOrderList(page: Int, vipType:Int): Flow<PageBean<OrderBean>> {
        // vipType is sent under the key product_type.
        val url = Api.BASE_URL + ApiUrl.path("/novel/transaction/orderlist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("product_type", vipType)
            .toResponse<PageBean<OrderBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 创建充值订单
     */
    fun preVipOrder(productId: Int, paymentType: Int): Flow<PreOrderBean> {
        // Each collection of this flow issues one more placeorder request, so re-collecting or
        // retrying it repeats the order call.
        val url = Api.BASE_URL + ApiUrl.path("/novel/transaction/placeorder")
        return RxHttp.postEncryptJson(url)
            .add("product_id", productId)
            .add("payment_type", paymentType)
            .toResponse<PreOrderBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 用户浏览记录
     */
    fun fetchBookHistoryList(page: Int): Flow<PageBean<BookBean>> {
        // Browsing history is paged by page only.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookhistory")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .toResponse<PageBean<BookBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 书架列表
     */
    fun fetchBookShelfList(page: Int): Flow<PageBean<BookBean>> {
        // The bookshelf is paged by page only.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookshelflist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .toResponse<PageBean<BookBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 从书架删除书籍
     */
    fun delBookShelf(bookIds: String): Flow<Any> {
        // bookIds is a single String under book_ids; any joining of several ids is done by the
        // caller.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookshelfdel")
        return RxHttp.postEncryptJson(url)
            .add("book_ids", bookIds)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 加入书架
     */
    fun addBookShelf(bookId: String, traceInfo: String): Flow<Any> {
        // traceInfo is sent as given under trace_info with the book id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookshelfadd")
        return RxHttp.postEncryptJson(url)
            .add("book_id", bookId)
            .add("trace_info", traceInfo)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 广告点击还原
     */
    fun fetchAdClickRestore(): Flow<RestoreBean> {
        // AppState.imei, oaId and isFirstOpen are read when this method runs, not when the flow is
        // collected, so a flow built earlier carries the values of that moment.
        val url = Api.BASE_URL + ApiUrl.path("/novel/ad/adclickrestore")
        // first_install is 1 when AppState.isFirstOpen is true and 0 otherwise.
        return RxHttp.postEncryptJson(url)
            .add("imei", AppState.imei)
            .add("oaid", AppState.oaId)
            .add("first_install", if (AppState.isFirstOpen) 1 else 0)
            .toResponse<RestoreBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 用户选择性别
     */
    fun userGenderSelect(gender: Int, theme: String): Flow<Any> {
        // The gender int and theme string are sent as they are.
        val url = Api.BASE_URL + ApiUrl.path("/novel/user/usergenderselect")
        return RxHttp.postEncryptJson(url)
            .add("gender", gender)
            .add("theme", theme)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 用户举报
     */
    fun userReport(type: String, text: String, busId: String? = null): Flow<Any> {
        // busId defaults to null and is still passed to add when the caller omits it.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/userreport")
        return RxHttp.postEncryptJson(url)
            .add("type", type)
            .add("text", text)
            .add("bus_id", busId)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 章节末留存
     */
    fun backReadRetention(chapterId:Long): Flow<BackReadRetentionBean> {
        // The chapter id is a Long under chapter_id, and the reply is parsed as
        // BackReadRetentionBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/chapterendretention")
        return RxHttp.postEncryptJson(url)
            .add("chapter_id", chapterId)
            .toResponse<BackReadRetentionBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 用户插画点踩请求
     */
    fun dissIllustration(illustration_id: Int, status: Int): Flow<Any> {
        // This vote has its own route, separate from likeIllustration, but uses the same
        // illustration_id and status keys.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/dissillustration")
        return RxHttp.postEncryptJson(url)
            .add("illustration_id", illustration_id)
            .add("status", status)
            .toResponse<Any>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 相似推荐
     */
    fun relatedBookList(req: RelatedBooksReq): Flow<List<BookBean>> {
        // The reply is parsed as a plain List<BookBean> rather than a paged bean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/relatedbooks")
        // Connect, read and write timeouts are each set to 3000 ms for this request only. Each
        // applies to its own phase, so the whole call is not capped at 3 seconds.
        return RxHttp.postEncryptJson(url)
            .addAll(req.toJson())
            .connectTimeout(3000)
            .readTimeout(3000)
            .writeTimeout(3000)
            .toResponse<List<BookBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 刷新书城推荐列表
     */
    fun refreshBookStoreList(req: StoreReq): Flow<List<BookBean>> {
        // The body is built from StoreReq exactly as in fetchBookStoreList, but sent to the
        // refresh route, which returns a flat list.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/refreshbooks")
        return RxHttp.postEncryptJson(url)
            .addAll(req.toJson())
            .toResponse<List<BookBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取章节列表
     */
    fun fetchBookChapterList(bookId: String, page: Int): Flow<PageBean<Chapter>> {
        // No page_size is sent, so the page length is left to the server.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/chapterlist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("book_id", bookId)
            .toResponse<PageBean<Chapter>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 分页获取章节列表，需要传page_size
     */
    suspend fun fetchBookChapterListWithPage(bookId: String, page: Int, pageSize: Int, scope: CoroutineScope): Deferred<PageBean<Chapter>> {
        // This uses the same chapterlist route as fetchBookChapterList and adds page_size.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/chapterlist")
        // async(scope) starts the request as a Deferred in the caller's scope instead of a Flow,
        // so no flowOn applies here. Cancelling that scope cancels the request, and a failure is
        // rethrown when the caller awaits.
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("page_size", pageSize)
            .add("book_id", bookId)
            .toResponse<PageBean<Chapter>>()
            .async(scope)
    }

    /**
     * 获取章节正文
     */
    fun fetchChapterContent(chapterId: String): Flow<ChapterContentBean> {
        // The chapter id is a String under chapter_id, and the reply is parsed as
        // ChapterContentBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/chaptercontent")
        return RxHttp.postEncryptJson(url)
            .add("chapter_id", chapterId)
            .toResponse<ChapterContentBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取书籍详情
     */
    fun fetchBookInfo(bookId: String): Flow<BookDetailsBean> {
        // The reply from the bookinfo route is parsed into the reader's BookDetailsBean;
        // fetchBookBean parses the same route into BookBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookinfo")
        return RxHttp.postEncryptJson(url)
            .add("book_id", bookId)
            .toResponse<BookDetailsBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取表情列表
     */
    fun getEmojiList(): Flow<EmojiListBean> {
        // Besides the route, the body carries one fixed key and value that this method never
        // varies.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/getemojilist")
        return RxHttp.postEncryptJson(url)
            .add("oiwhejnlzlckjaqs", "hjrooxnkjhehiulkn")
            .toResponse<EmojiListBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 事件上报
     */
    fun eventReport(type: String, paramMap: Map<String, Any>): Flow<EventReportBean> {
        // type is added first and the entries of paramMap after it, so the map's keys become
        // top-level body fields next to type.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/eventreport")
        return RxHttp.postEncryptJson(url)
            .add("type", type)
            .addAll(paramMap)
            .toResponse<EventReportBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 章节评论列表
     */
    fun fetchChapterCommentList(page: Int, chapterId: String): Flow<PageBean<CommentBean>> {
        // Chapter comments are paged by page and selected by a String chapter_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/chaptercommentlist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("chapter_id", chapterId)
            .toResponse<PageBean<CommentBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 书籍插图评论列表
     */
    fun fetchChapterIllustrationCommentList(page: Int, illustrationId: Int): Flow<PageBean<CommentBean>> {
        // Illustration comments are selected by the Int illustration_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/chapterillustrationcommentlist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("illustration_id", illustrationId)
            .toResponse<PageBean<CommentBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 获取段评
     */
    fun fetchChapterParagraphCommentList(
        page: Int,
        chapterId: String,
        paragraphIndex: Int
    ): Flow<PageBean<CommentBean>> {
        // chapter_id and paragraph_index together select which paragraph's comments are paged.
        val url = Api.BASE_URL + ApiUrl.path("/novel/comment/chapterparagraphcommentlist")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("chapter_id", chapterId)
            .add("paragraph_index", paragraphIndex)
            .toResponse<PageBean<CommentBean>>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 章节末推荐书籍
     */
    fun fetchChapterEndBookList(chapterId: Long): Flow<ChapterEndBookListBean> {
        // The chapter id is a Long, and the reply is a single ChapterEndBookListBean.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/chapterendbooklist")
        return RxHttp.postEncryptJson(url)
            .add("chapter_id", chapterId)
            .toResponse<ChapterEndBookListBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 书籍末尾推荐
     */
    fun fetchBookEndRecommendList(
        page: Int,
        bookId: String
    ): Flow<BookEndRecommendBean> {
        // The book-end page is paged by page for one book_id.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookendpage")
        return RxHttp.postEncryptJson(url)
            .add("page", page)
            .add("book_id", bookId)
            .toResponse<BookEndRecommendBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }

    /**
     * 添加书籍历史
     */
    fun addBookHistory(
        bookId: Long,
        chapterId: Long,
        paragraphNum: Int,
        readTime: Long,
        traceInfo: String,
        is_listen: Int,
        listenTime: Long? = null
    ): Flow<AddHistoryRepBean> {
        // Seven keys are sent; listenTime defaults to null and is added even when absent.
        val url = Api.BASE_URL + ApiUrl.path("/novel/novel/bookhistoryadd")
        // is_listen and listen_time go out beside read_time, and the server receives whichever of
        // these values the caller supplies.
        return RxHttp.postEncryptJson(url)
            .add("book_id", bookId)
            .add("chapter_id", chapterId)
            .add("paragraph_num", paragraphNum)
            .add("read_time", readTime)
            .add("listen_time", listenTime)
            .add("is_listen", is_listen)
            .add("trace_info", traceInfo)
            .toResponse<AddHistoryRepBean>()
            .asFlow()
            .flowOn(Dispatchers.IO)
    }
}
