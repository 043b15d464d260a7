/*
 * Binds the chapter-end recommendation item in the reader's content list, filling up to three book
 * slots from the page's chapterEndBookListBean. convert first paints the panel for the night or
 * day theme. Then, for each book present, it loads the cover with Glide, sets the texts, theme
 * colours and shelf-state label, registers an exposure tracker and wires click handlers; slots
 * with no book are hidden. Exposures and clicks both go through reportEvent, which stamps
 * placement fields on the BookBean and caches the event with ReaderDataAPI, and the cache is sent
 * when an item view leaves the window. Click actions reach the host only once setActionListener
 * has stored a listener.
 */
package com.cydetra.novel.reader.page.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallario.base.extension.click
import com.zallario.ui.shape.layout.ShapeLinearLayout
import com.zallario.ui.shape.layout.ShapeRelativeLayout
import com.zallario.ui.shape.view.ShapeTextView
import com.zalroro.common.bean.BookBean
import com.zalroro.common.util.ViewExposureTracker
import com.cydetra.novel.reader.R
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.entities.IContentType
import com.cydetra.novel.reader.utils.ReaderDataAPI

/**
 * Item provider for one fixed view type: the adapter routes items to it by itemViewType and
 * inflates its view from layoutId.
 */
class ContentChapterEndRecommendProvider : BaseItemProvider<IContentType>() {
    /**
     * Returns a constant, so every item routed to this provider shares the same layout and
     * binding.
     */
    override val itemViewType: Int get() {
        return 7
    }

    /**
     * Rebinds every themed attribute on each call, because the holder is recycled between items. A
     * null recommendation bean leaves the panel with only its background and title colour set. An
     * empty list also sets the title text but skips all slots, the change link and the slide tip.
     */
    override fun convert(
        helper: BaseViewHolder, item: IContentType
    ) {

        val recommendsBean = item.pageData.chapterEndBookListBean

        val llBookList: ShapeLinearLayout = helper.getView(R.id.ll_book_list)
        val readBookConfig = ReadBookConfig
        // Only the exact theme name "night" selects the dark palette; any other name falls back to
        // the light branch.
        if (readBookConfig.themeName == "night") {
            // The night background is a fixed colour, while the day branch reads backgroundLight
            // from ReadBookConfig.
            llBookList.shapeDrawableBuilder.setSolidColor(Color.parseColor("#3E3E3E")).intoBackground()
            helper.setTextColor(R.id.tv_rec_title,
                Color.parseColor("#B2B2B2"))
        } else {
            llBookList.shapeDrawableBuilder.setSolidColor(readBookConfig.backgroundLight).intoBackground()
            helper.setTextColor(R.id.tv_rec_title,
                Color.parseColor("#ff3f300f"))
        }

        recommendsBean?.let { recommends ->
            helper.setText(R.id.tv_rec_title, recommends.title)
            if (recommends.list.isNotEmpty()) {
                // Slot one is bound only when the list has at least one book, and slots two and
                // three are shown or hidden by list size. For example, a list of two books shows
                // slots one and two and hides slot three.
                val bookBean = recommends.list[0]
                val rlBookRec1: View = helper.getView(R.id.rl_book_rec1)
                // Index 0 here is the same slot number later passed for clicks, so exposure and
                // click events for one book carry matching r_sort values.
                bookExposureCheck(rlBookRec1, bookBean, 0)

                val iv_cover1: ImageView = helper.getView(R.id.iv_cover1)
                // A non-empty cover_url_ai_video is shown as a GIF; otherwise the bitmap request
                // below loads cover_url.
                if ((bookBean.cover_url_ai_video?.length
                        ?: 0) > 0
                ) {
                    Glide.with(context).asGif()
                        .load(bookBean.cover_url_ai_video)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iv_cover1)
                } else {
                    // The bitmap is set through the holder only when the decode finishes, and
                    // clearing the request leaves the image view untouched.
                    Glide.with(context).asBitmap()
                        .load(bookBean.cover_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(
                            object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    helper.setImageBitmap(R.id.iv_cover1, resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            }
                        )
                }
                helper.setText(R.id.tv_book_name1, bookBean.name_public)
                helper.setText(R.id.tv_book_score1, bookBean.score)
                helper.setText(R.id.tv_des1, bookBean.briefStr)
                helper.setText(R.id.tv_theme_tag1, bookBean.tagThemeStrNoHighLight)

                val rl_book_rec1: ShapeRelativeLayout = helper.getView(R.id.rl_book_rec1)
                // Night mode darkens the card, greys the name and description, uses a darker red
                // for the button outline and text, and overlays the cover with a translucent
                // colour filter. The day branch resets each of these, including clearColorFilter,
                // so a recycled holder does not keep night styling.
                if (readBookConfig.themeName == "night") {
                    rl_book_rec1.shapeDrawableBuilder.setSolidColor(
                        Color.parseColor("#333333")).intoBackground()

                    helper.setTextColor(
                        R.id.tv_book_name1, Color.parseColor("#B2B2B2"))
                    helper.setTextColor(
                        R.id.tv_des1, Color.parseColor("#B2B2B2"))
                    helper.getView<ShapeTextView>(R.id.tv_btn_type1).shapeDrawableBuilder
                        .setStrokeColor(Color.parseColor("#A30014")).intoBackground()
                    helper.getView<ShapeTextView>(R.id.tv_btn_type1)
                        .setTextColor(Color.parseColor("#A30014"))
                    helper.getView<ImageView>(R.id.iv_cover1)
                        .setColorFilter(
                            Color.parseColor("#33000000"),
                            PorterDuff.Mode.XOR
                        )
                } else {
                    rl_book_rec1.shapeDrawableBuilder.setSolidColor(
                        Color.parseColor("#ffffff")).intoBackground()
                    helper.setTextColor(
                        R.id.tv_book_name1, Color.parseColor("#000000"))
                    helper.setTextColor(
                        R.id.tv_des1, Color.parseColor("#99000000"))
                    helper.getView<ShapeTextView>(R.id.tv_btn_type1).shapeDrawableBuilder
                        .setStrokeColor(Color.parseColor("#ED3F40")).intoBackground()
                    helper.getView<ShapeTextView>(R.id.tv_btn_type1).setTextColor(Color.parseColor("#ED3F40"))
                    helper.getView<ImageView>(R.id.iv_cover1).clearColorFilter()

                }
                // An in_bookshelf value of exactly 1 shows the start-reading label; any other
                // value shows the add-to-bookshelf label.
                if (bookBean.in_bookshelf == 1) {
                    helper.setText(R.id.tv_btn_type1, "开始阅读")
                } else {
                    helper.setText(R.id.tv_btn_type1, "加书架")
                }

                // The button and the whole card both call startReadNewBook and report a click.
                // Only the button then switches its own label to start reading, without checking
                // in_bookshelf again.
                helper.getView<View>(R.id.tv_btn_type1)
                    .click {
                        mActionListener?.startReadNewBook(bookBean)
                        helper.setText(R.id.tv_btn_type1, "开始阅读")
                        reportEvent(bookBean, 0, true)
                    }
                helper.getView<View>(R.id.rl_book_rec1).click {
                    mActionListener?.startReadNewBook(bookBean)
                    reportEvent(bookBean, 0, true)
                }



                // setVisible is needed because the else branch marks this view gone. Without it, a
                // recycled holder that last showed a one-book list would keep slot two hidden.
                if (recommends.list.size > 1) {
                    val rlBookRec2: View = helper.getView(R.id.rl_book_rec2)
                    helper.setVisible(R.id.rl_book_rec2, true)
                    val bookBean2 = recommends.list[1]
                    bookExposureCheck(rlBookRec2, bookBean2, 1)
                    // Unlike slot one, this slot always loads cover_url as a bitmap and has no GIF
                    // path.
                    Glide.with(context).asBitmap()
                        .load(bookBean2.cover_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(
                            object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    helper.setImageBitmap(R.id.iv_cover2, resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            }
                        )
                    helper.setText(R.id.tv_book_name2, bookBean2.name_public)
                    helper.setText(R.id.tv_book_score2, bookBean2.score)
                    helper.setText(R.id.tv_des2, bookBean2.briefStr)
                    helper.setText(R.id.tv_theme_tag2, bookBean2.tagThemeStrNoHighLight)
                    if (bookBean2.in_bookshelf == 1) {
                        helper.setText(R.id.tv_btn_type2, "开始阅读")

                    } else {
                        helper.setText(R.id.tv_btn_type2, "加书架")

                    }
                    val rl_book_rec2: ShapeRelativeLayout = helper.getView(R.id.rl_book_rec2)
                    if (readBookConfig.themeName == "night") {
                        rl_book_rec2.shapeDrawableBuilder.setSolidColor(
                            Color.parseColor("#333333")).intoBackground()

                        helper.setTextColor(
                            R.id.tv_book_name2, Color.parseColor("#B2B2B2"))
                        helper.setTextColor(
                            R.id.tv_des2, Color.parseColor("#B2B2B2"))
                        helper.getView<ShapeTextView>(R.id.tv_btn_type2).shapeDrawableBuilder
                            .setStrokeColor(Color.parseColor("#A30014")).intoBackground()
                        helper.getView<ShapeTextView>(R.id.tv_btn_type2)
                            .setTextColor(Color.parseColor("#A30014"))
                        helper.getView<ImageView>(R.id.iv_cover2)
                            .setColorFilter(
                                Color.parseColor("#7F000000"),
                                PorterDuff.Mode.XOR
                            )
                    } else {
                        rl_book_rec2.shapeDrawableBuilder.setSolidColor(
                            Color.parseColor("#ffffff")).intoBackground()
                        helper.setTextColor(
                            R.id.tv_book_name2, Color.parseColor("#000000"))
                        helper.setTextColor(
                            R.id.tv_des2, Color.parseColor("#99000000"))
                        helper.getView<ShapeTextView>(R.id.tv_btn_type2).shapeDrawableBuilder
                            .setStrokeColor(Color.parseColor("#ED3F40")).intoBackground()
                        helper.getView<ShapeTextView>(R.id.tv_btn_type2)
                            .setTextColor(Color.parseColor("#ED3F40"))
                        helper.getView<ImageView>(R.id.iv_cover2).clearColorFilter()
                    }

                    // A click reports only this slot's book, with its zero-based index.
                    helper.getView<View>(R.id.tv_btn_type2)
                        .click {
                            mActionListener?.startReadNewBook(bookBean2)
                            helper.setText(R.id.tv_btn_type2, "开始阅读")
                            reportEvent(bookBean2, 1, true)
                        }
                    helper.getView<View>(R.id.rl_book_rec2).click {
                        mActionListener?.startReadNewBook(bookBean2)
                        reportEvent(bookBean2, 1, true)
                    }
                } else {
                    // setGone collapses the slot so it takes no space, instead of leaving an empty
                    // invisible card.
                    helper.setGone(R.id.rl_book_rec2, true)
                }

                // Same binding as slot two, with index 2. A list of four or more books still shows
                // only three slots, because no later index is read.
                if (recommends.list.size > 2) {
                    val rlBookRec3: View = helper.getView(R.id.rl_book_rec3)
                    helper.setVisible(R.id.rl_book_rec3, true)
                    val bookBean3 = recommends.list[2]
                    bookExposureCheck(rlBookRec3, bookBean3, 2)
                    Glide.with(context).asBitmap()
                        .load(bookBean3.cover_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存所有版本的图像
                        .into(
                            object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    helper.setImageBitmap(R.id.iv_cover3, resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            })
                    helper.setText(R.id.tv_book_name3, bookBean3.name_public)
                    helper.setText(R.id.tv_book_score3, bookBean3.score)
                    helper.setText(R.id.tv_des3, bookBean3.briefStr)
                    helper.setText(R.id.tv_theme_tag3, bookBean3.tagThemeStrNoHighLight)
                    if (bookBean3.in_bookshelf == 1) {
                        helper.setText(R.id.tv_btn_type3, "开始阅读")

                    } else {
                        helper.setText(R.id.tv_btn_type3, "加书架")

                    }
                    val rl_book_rec3: ShapeRelativeLayout = helper.getView(R.id.rl_book_rec3)
                    if (readBookConfig.themeName == "night") {
                        rl_book_rec3.shapeDrawableBuilder.setSolidColor(
                            Color.parseColor("#333333")).intoBackground()

                        helper.setTextColor(
                            R.id.tv_book_name3, Color.parseColor("#B2B2B2"))
                        helper.setTextColor(
                            R.id.tv_des3, Color.parseColor("#B2B2B2"))
                        helper.getView<ShapeTextView>(R.id.tv_btn_type3).shapeDrawableBuilder
                            .setStrokeColor(Color.parseColor("#A30014")).intoBackground()
                        helper.getView<ShapeTextView>(R.id.tv_btn_type3)
                            .setTextColor(Color.parseColor("#A30014"))
                        helper.getView<ImageView>(R.id.iv_cover3)
                            .setColorFilter(
                                Color.parseColor("#7F000000"),
                                PorterDuff.Mode.XOR
                            )
                    } else {
                        rl_book_rec3.shapeDrawableBuilder.setSolidColor(Color.parseColor("#ffffff")).intoBackground()
                        helper.setTextColor(
                            R.id.tv_book_name3, Color.parseColor("#000000"))
                        helper.setTextColor(
                            R.id.tv_des3, Color.parseColor("#99000000"))
                        helper.getView<ShapeTextView>(R.id.tv_btn_type3).shapeDrawableBuilder
                            .setStrokeColor(Color.parseColor("#ED3F40")).intoBackground()
                        helper.getView<ShapeTextView>(R.id.tv_btn_type3)
                            .setTextColor(Color.parseColor("#ED3F40"))
                        helper.getView<ImageView>(R.id.iv_cover3).clearColorFilter()
                    }
                    // Clicks here report slot 2 only.
                    helper.getView<View>(R.id.tv_btn_type3)
                        .click {
                            mActionListener?.startReadNewBook(bookBean3)
                            helper.setText(R.id.tv_btn_type3, "开始阅读")
                            reportEvent(bookBean3, 2, true)
                        }
                    helper.getView<View>(R.id.rl_book_rec3).click {
                        mActionListener?.startReadNewBook(bookBean3)
                        reportEvent(bookBean3, 2, true)
                    }
                } else {
                    helper.setGone(R.id.rl_book_rec3, true)
                }

                // layoutPosition is read when the link is clicked, not when the item is bound, so
                // it reflects where the item sits at that moment.
                helper.setTextColor(R.id.tv_change_book, readBookConfig.lightColor)
                helper.getView<View>(R.id.tv_change_book).click {
                    mActionListener?.changeChapterEndRec(helper.layoutPosition)
                }
                helper.setTextColor(R.id.tv_slide_tip, readBookConfig.mostLightColor)

                // The slide tip is hidden when ReadBook.pageAnim() returns 3 and shown for every
                // other value, again undoing any earlier setGone on a recycled holder.
                if (ReadBook.pageAnim() == 3) {
                    helper.setGone(R.id.tv_slide_tip, true)
                } else {
                    helper.setVisible(R.id.tv_slide_tip, true)
                }

            }
        }
    }

    /**
     * Each call creates a new tracker for the slot view and reports with isClick = false. slotIndex
     * is the zero-based slot, matching the index passed for clicks.
     */
    private fun bookExposureCheck(bookRecView: View, bookBean: BookBean, slotIndex: Int) {
        val exposureTracker = ViewExposureTracker(bookRecView, bookBean)
        // Caches an exposure event for the recommended book once its view has been seen
        exposureTracker.setOnViewExposureListener { data ->
            reportEvent(data as BookBean, slotIndex, false)
        }
    }

    /**
     * Writes the placement fields onto the passed BookBean itself before caching, so that same
     * instance keeps them afterwards. For example, a click on the second slot leaves r_sort at 1
     * and r_module at chapter_end, then caches with isClick true.
     */
    fun reportEvent(
        bookBean: BookBean,
        index: Int,
        isClick: Boolean
    ) {
        bookBean.r_postion = "reader"
        bookBean.r_module = "chapter_end"
        bookBean.r_sort = index
        bookBean.r_open_type = "store_continue_read"
        // Exposures and clicks go into the same cache, told apart only by isClick.
        ReaderDataAPI.cacheExposureEvent(bookBean, isClick)
    }

    /**
     * Stays null until setActionListener is called. Because every handler uses a safe call, clicks
     * before then still change labels and report events but start no reading.
     */
    private var mActionListener: ContentRecyclerView.ActionListener? = null


    /**
     * The layout must contain every view id that convert looks up, or getView fails at bind time.
     */
    override val layoutId: Int get() {
        return R.layout.item_content_chapter_end_recommend
    }

    /**
     * Flushes cached exposure and click events each time any item view of this provider leaves the
     * window, after the base handling has run.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        ReaderDataAPI.sendCacheEvent()
    }


    /**
     * Replaces any earlier listener. Handlers that are already bound read the field at click time,
     * so they use the newest listener.
     */
    fun setActionListener(actionListener: ContentRecyclerView.ActionListener) {
        mActionListener = actionListener
    }

}
