/*
 * Holds reader and ad settings, each with a default, plus two lookups that turn a position into an
 * interval. Both lookups read a map whose keys are "start-end" ranges, walk it in order, and
 * return the value of the first range that contains the position, or 3 if none does.
 */
package com.zalroro.common.bean

/**
 * Every constructor parameter has a default, so AppConfig() alone yields a full set of values.
 */
data class AppConfig(
    var ct_touch_exp_sgl_read_time :Int = 3000,  //单次阅读时长
    var ct_touch_exp_cur_read_time :Int = 300,  //当前阅读时长
    var ct_touch_exp_time_space :Int = 900,  //时间间隔
    var ct_touch_pr :Int = 10,  //误触概率
    var illu_touch_pr :Int = 10,  //插画相关误触概率
    var chapter_end_touch_pr :Int = 10,  //章节结束误触概率
    var interstitial_ad_page_space :MutableMap<String,Int> = mutableMapOf("0-10" to 1,"10-20" to 2,"20-30" to 3,"30-40" to 4,"40-10000" to 4),
    var start_no_ad_time :Int = 150,  //书籍开始无广告时间
    var end_no_ad_time :Int = 150,  //书籍结束无广告时间
    var listen_free_time_tip : String = "120分钟",  //  听书免费时长
    var voice_list : VoiceListBean? = null,  //  声音列表
    var chapter_end_rec : ChapterEndRecConfigBean? = null,  //  章节结束推荐
    var read_back_retention_duration : Int = 30,
    var god_comment_space : Int = 1,  //  神评论间隔
    var god_comment_attidute_interval : Int = 200,  //  神评论态度间隔
    var highlight_interval : Int = 200,//  高亮间隔
    var illustration_not_click_exp : IllustrationNotClickConfig? = null,  //  插画未点击配置
    var illustration_slide_freeze : MutableList<Long> = arrayListOf(1L,2L,3L),  //  插画滑动冻结
    var illustration_slide_freeze_time : Int = 6,
    var illustration_auto_play_time: Long = 3000L,  //  插画自动播放时间
    var rewardvideo_free_ad_time: Int = 20,
    var qq : String? = "123456789",  //  反馈QQ
    var patch_ad_exp_space_time: Long = 0,  //  贴片广告曝光时间间隔
    var new_user_free_ad_time: Long = 0,  //  新用户免广告时长
    var new_user_free_ad_chapter_count: Int = 0,  //  新用户免广告章节数
    var patch_ad_skip_button_show_count: List<Int>? = null,  //  贴片广告跳过按钮展示次数
    var patch_ad_exp_illustration_space_count: Int = 0,  //  贴片广告曝光插画间隔数
    var ill_play_btn_text_show_frequency: List<Int>? = null,
    var ill_sound_btn_text_show_frequency: List<Int>? = null,
    var restore_reader_chapter_min_index: Int = 3,
    var chapter_end_ad_interval: Int = 1,
    var splash_ad_show_interval: Long = 300000,
    var splash_ad_show_time: Long = 7000,  //  开机缓冲页广告延迟时间
    var vip_retention_exp_space: Long = 0,
    var theme_list: UserThemeBean? = null,  //  皮肤颜色
    var chapter_end_ad_interval_scope: MutableMap<String,Int> = mutableMapOf("0-10" to 1,"10-20" to 2,"20-30" to 3,"30-40" to 4,"40-10000" to 4),
    var notification_show_times_total: Int = 5,
    var notification_first_show_read_time: Int = 1,
    var notification_second_show_read_time: Int = 2,
    var chapter_end_ad_countdown_show_time: Int = 1,
    var chapter_end_ad_countdown_second: Int = 4,
    var chapter_end_ad_free_ad_time: Int = 2,
    var chapter_end_ad_countdown_duration: Int = 1,
) {
    // 按 "起-止" 区间查找间隔，未命中返回 3
    fun getAdPageSpace(position:Int):Int{
        // mutableMapOf keeps insertion order, so the first matching key wins where ranges share an
        // end: with the defaults, position 10 matches "0-10" and returns 1, not 2.
        interstitial_ad_page_space.forEach { (k,v) ->
            val bounds = k.split("-").map { it.toInt() }
            // Both ends are inclusive. A key without "-" or with a non-integer part throws here,
            // from toInt or from the index.
            if(bounds[0]<=position && position<=bounds[1]){
                // forEach is inline, so this return leaves getAdPageSpace itself, not just the
                // lambda.
                return v
            }
        }
        // Reached for an empty map or an uncovered position, such as -1 or 20000 with the
        // defaults.
        return 3
    }

    // Same lookup over chapter_end_ad_interval_scope: with the defaults, 25 gives 3 and 40 gives 4
    // from "30-40".
    fun getChapterEndAdPageSpace(position:Int):Int{
        chapter_end_ad_interval_scope.forEach { (k,v) ->
            val bounds = k.split("-").map { it.toInt() }
            if(bounds[0]<=position && position<=bounds[1]){
                return v
            }
        }
        return 3
    }

}
