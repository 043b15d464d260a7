/*
 * Keeps the server address and the relative request paths of the novel backend in one object, so
 * callers name endpoints by constant instead of by raw string. Paths carry no host and each starts
 * with a slash. They are grouped by prefix: /novel/novel for books, reading and history,
 * /novel/comment for comments, /novel/user for account data, /novel/transaction for orders and
 * /novel/message for push settings.
 */
package com.zallario.novel.app.api

import config.AppState

/**
 * As a Kotlin object, Api holds one BASE_URL for the whole process. It copies AppState.BASE_URL
 * once, when the object is first used, so later changes to AppState are not seen here unless
 * BASE_URL is reassigned. The const paths are inlined at each use site at compile time.
 */
object Api {
    // 实际接口请求地址
    var BASE_URL: String = AppState.BASE_URL

    // 初始化接口
    const val INIT_URL = "/novel/novel/init"

    // 广告点击还原
    const val RESTORE_URL = "/novel/ad/adclickrestore"

    // 搜索提示词列表
    const val GET_STORE_SEARCH_WORD_LIST = "/novel/novel/searchpromptwordlist"

    // 书籍搜索关联结果
    const val BOOK_SEARCH_SUG_LIST = "/novel/novel/booksearchsuglist"

    // 热门搜索
    const val BOOK_HOT_SEARCH_LIST = "/novel/novel/bookhotsearchlist"

    // 搜索结果列表
    const val BOOK_SEARCH_RESULT_LIST = "/novel/novel/booksearch"

    // 书库首页
    const val BOOK_STORE_LIST = "/novel/novel/bookstoreinfov2"

    // 刷新书库
    const val REFRESH_BOOK_STORE_LIST = "/novel/novel/refreshbooks"

    // 不喜欢插图
    const val DISS_ILLUSTRATION = "/novel/novel/dissillustration"

    // 喜欢精彩片段
    const val LIKE_CHAPTER_PREVIEW = "/novel/novel/likeexcitingpreview"

    // 喜欢划线段落
    const val LIKE_HIGH_LIGHT = "/novel/novel/likechapterparagraphhighlight"

    // 喜欢插图
    const val LIKE_ILLUSTRATION = "/novel/novel/likeillustration"

    // 喜欢人物卡片
    const val LIKE_ROLE_CARD = "/novel/novel/likerolecard"

    // 书籍分类
    const val BOOK_CATEGORY = "/novel/novel/bookcategory"

    // 章节信息
    const val GET_CHAPTER_INTRO = "/novel/novel/chapterintro"

    // 书籍目录
    const val BOOK_CHAPTER_LIST = "/novel/novel/chapterlist"

    // 书架列表
    const val BOOK_SHELF_LIST = "/novel/novel/bookshelflist"

    // 加入书架
    const val BOOK_SHELF_ADD = "/novel/novel/bookshelfadd"

    // 删除书架
    const val BOOK_SHELF_DEL = "/novel/novel/bookshelfdel"

    // 用户历史删除
    const val BOOK_HISTORY_DEL = "/novel/novel/bookhistorydel"

    // 用户历史
    const val BOOK_HISTORY_LIST = "/novel/novel/bookhistory"

    // 用户历史插入
    const val BOOK_HISTORY_ADD = "/novel/novel/bookhistoryadd"

    // event report接口
    const val EVENT_REPORT = "/novel/novel/eventreport"

    // 查询VIP中心接口
    const val VIP_CENTER = "/novel/user/vipcenter"

    // 下单接口
    const val PLACE_ORDER = "/novel/transaction/placeorder"

    // 章末挽留
    const val BACK_READ_RETENTION = "/novel/novel/chapterendretention"

    // 获取订单状态
    const val GET_ORDER_STATUS = "/novel/transaction/getorderstatus"

    /**
     * Sits under /novel/novel, although the comment endpoints that follow use /novel/comment.
     */
    const val GET_EMOJI_LIST = "/novel/novel/getemojilist"

    // 获取章评列表
    const val CHAPTER_COMMENT_LIST = "/novel/comment/chaptercommentlist"

    // 喜欢章评
    const val LIKE_CHAPTER_COMMENT = "/novel/comment/likechaptercomment"

    // 喜欢插图评论
    const val LIKE_ILLUSTRATION_COMMENT = "/novel/comment/likechapterillustrationcomment"

    // 获取精彩片段评论列表
    const val CHAPTER_PARAGRAPH_COMMENT_LIST = "/novel/comment/chapterparagraphcommentlist"

    // 书评列表（讨论区列表）
    const val BOOK_COMMENT_LIST = "/novel/comment/bookcommentlist"

    // 插图评论
    const val GET_ILLUSTRATION_COMMENT_LIST = "/novel/comment/chapterillustrationcommentlist"

    // 喜欢书评的讨论
    const val LIKE_BOOK_COMMENT = "/novel/comment/likebookcomment"

    // 喜欢精彩片段的讨论
    const val LIKE_PARAGRAPH_CHAPTER_COMMENT = "/novel/comment/likechapterparagraphcomment"

    /**
     * Points at userreport under /novel/novel rather than the /novel/comment prefix of the other
     * comment paths.
     */
    const val GOD_COMMENT_REPORT = "/novel/novel/userreport"

    const val CHAPTER_END_BOOK_LIST = "/novel/novel/chapterendbooklist"

    const val GET_APP_CONFIG = "/novel/novel/appconfig"

    const val BOOK_END_RECOMMEND = "/novel/novel/bookendpage"

    /**
     * Like VIP_CENTER, this path and the gender and profile paths below live under /novel/user.
     */
    const val GET_USER_CHANNEL = "/novel/user/getuserchannel"

    const val SUBMIT_USER_ATTITUDE = "/novel/novel/subuserattitude"

    const val BOOK_INFO = "/novel/novel/bookinfo"

    const val RELATED_BOOK_LIST = "/novel/novel/relatedbooks"

    const val GET_LISTEN_INFO = "/novel/novel/getlistenbookinfo"

    /**
     * The only path under /novel/message.
     */
    const val GET_PUSH_CONF = "/novel/message/getpushconf"

    /**
     * Shares the /novel/transaction prefix with PLACE_ORDER and GET_ORDER_STATUS.
     */
    const val ORDER_LIST = "/novel/transaction/orderlist"

    /**
     * Here and in GET_NOTIFICATION_BOOK below, the constant name differs from the path text, so
     * search for both when tracing this endpoint.
     */
    const val GET_LAST_READ_BOOK = "/novel/novel/getreadonbook"

    const val GET_LISTEN_REWARD = "/novel/novel/getlistenreward"

    const val GET_NOTIFICATION_BOOK = "/novel/novel/getusercurinterestedbook"

    const val USER_GENDER_SELECT = "/novel/user/usergenderselect"

    const val USER_PROFILE = "/novel/user/userprofile"
}
