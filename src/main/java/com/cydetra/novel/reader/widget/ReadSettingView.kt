/*
 * A reading-settings panel that inflates its layout and wires controls for line spacing, page-turn
 * animation, font size and background theme. Each change is written into ReadBookConfig and then
 * announced by posting true on the "upConfig" EventBus channel. Theme selection is held in
 * mSelectedIndex as an index into appViewModel.themeBeanList, while the adapter shows that list
 * without the "night" entry, so clicks are mapped back through indexOf. A chosen background is not
 * applied here but handed to the host through CallBack.switchBg. updateStyle recolours the panel
 * and refreshes the selection marks from the current config, and it relies on the adapter built
 * during init.
 */
package com.cydetra.novel.reader.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallario.ui.shape.view.ShapeView
import com.cydetra.novel.reader.R
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.data.ReadThemeBean
import com.cydetra.novel.reader.databinding.NovelLayoutReadSettingBinding
import com.cydetra.novel.reader.ext.getDp

import eventbus.EventBus

class ReadSettingView @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attr, defStyleAttr) {

    private var binding: NovelLayoutReadSettingBinding

    /**
     * Set by setSettingCallback. While it is null, a theme tap still moves mSelectedIndex but no
     * background switch is requested.
     */
    private var callBackSetting: CallBack? = null

    /**
     * Assigned in initRvThemeBgList during init, so it is ready before any call to updateStyle.
     */
    private lateinit var themeBgListAdapter: ThemeBgListAdapter

    /**
     * Index into the full appViewModel.themeBeanList, including night, not into the adapter's
     * data. updateStyle sets it to -1 when no tile should be marked.
     */
    private var mSelectedIndex = 0
    /**
     * 0 to 3 match the simulation, cover, move and scroll buttons. It is -1 only until init copies
     * ReadBookConfig.pageAnim into it.
     */
    private var mAnimSelectedIndex = -1


    init {
        binding = NovelLayoutReadSettingBinding.inflate(LayoutInflater.from(context), this, true)
        binding.apply {
            sunSeekbar.progress = (ReadBookConfig.lineSpacingExtra * 10) - 100
            sunSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Snaps progress to steps of 20, so 35 becomes 40. Setting progress calls this
                    // listener again with the snapped value, which maps to itself, so the re-entry
                    // stops after one pass.
                    when {
                        progress <= 10 -> sunSeekbar.progress = 0
                        progress <= 30 -> sunSeekbar.progress = 20
                        progress <= 50 -> sunSeekbar.progress = 40
                        progress <= 70 -> sunSeekbar.progress = 60
                        progress <= 90 -> sunSeekbar.progress = 80
                        progress <= 100 -> sunSeekbar.progress = 100
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    ReadBookConfig.apply {
                        // Integer division turns snapped progress back into spacing: 60 gives 6+10
                        // = 16, so the six steps give 10, 12, 14, 16, 18 and 20.
                        lineSpacingExtra = (seekBar.progress / 10) + 10
                        save()
                    }
                    // The config is saved and broadcast only when the drag ends, not on every
                    // progress change.
                    EventBus.with<Boolean>("upConfig").post(true)
                }
            })
        }
        // indexOfFirst returns -1 when the configured theme is absent, and the check below then
        // falls back to the first entry.
        val themeIndex = appViewModel.themeBeanList.indexOfFirst { readThemeBean ->
            readThemeBean?.themeName == ReadBookConfig.config.themeName
        }
        mSelectedIndex = themeIndex
        if (themeIndex < 0 || themeIndex >= appViewModel.themeBeanList.size) {
            mSelectedIndex = 0
        }
        binding.apply {
            tvSimulation.setOnClickListener {
                updateAnimPageUI(0)
            }
            tvCover.setOnClickListener {
                updateAnimPageUI(1)
            }
            tvMove.setOnClickListener {
                updateAnimPageUI(2)
            }
            tvScroll.setOnClickListener {
                updateAnimPageUI(3)
            }
            // updateAnimPageUI ignores a tap on the button that already matches this value.
            mAnimSelectedIndex = ReadBookConfig.pageAnim
            fontReduceTv.setOnClickListener {
                // Sizes at 16 or below move in steps of 1 and larger sizes in steps of 2, so
                // reducing goes 18 → 16 → 15, and nothing changes once the size is at or below 12.
                if (ReadBookConfig.textSize <= 12) {
                    return@setOnClickListener
                }
                if (ReadBookConfig.textSize <= 16) {
                    ReadBookConfig.let { dt -> dt.config.textSize -= 1 }
                } else {
                    ReadBookConfig.let { dt -> dt.config.textSize -= 2 }
                }
                fontCurTv.text = "${ReadBookConfig.textSize}"
                EventBus.with<Boolean>("upConfig").post(true)
            }
            fontCurTv.text = "${ReadBookConfig.textSize}"
            fontAddTv.setOnClickListener {
                // Mirrors the reduce rule: 15 → 16 → 18, and no change at 40 or above.
                if (ReadBookConfig.textSize >= 40) {
                    return@setOnClickListener
                }
                if (ReadBookConfig.textSize >= 16) {
                    ReadBookConfig.let { dt -> dt.config.textSize += 2 }
                } else {
                    ReadBookConfig.let { dt -> dt.config.textSize += 1 }
                }
                fontCurTv.text = "${ReadBookConfig.textSize}"
                EventBus.with<Boolean>("upConfig").post(true)
            }
        }
        initRvThemeBgList()
    }

    private fun initRvThemeBgList() {
        binding.rvBgList.apply {
            // Horizontal strip of theme tiles.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        themeBgListAdapter = ThemeBgListAdapter()
        binding.rvBgList.adapter = themeBgListAdapter

        // The selection flag is set on the same objects that go into shownThemes, so the adapter
        // sees it. If mSelectedIndex points at night, no shown tile is marked.
        val shownThemes = arrayListOf<ReadThemeBean?>()
        appViewModel.themeBeanList.forEachIndexed { index, readThemeBean ->
            readThemeBean?.isSelect = false
            if (readThemeBean?.themeName != "night") {
                shownThemes.add(readThemeBean)
            }
            if (index == mSelectedIndex) {
                readThemeBean?.isSelect = true
            }
        }
        themeBgListAdapter.setNewInstance(shownThemes)
        themeBgListAdapter.setOnItemClickListener { adapter, view, position ->

            val index = appViewModel.themeBeanList.indexOf(themeBgListAdapter.data[position])
            // A tap on the theme that is already selected does nothing.
            if (mSelectedIndex == index) return@setOnItemClickListener
            mSelectedIndex = index
            appViewModel.themeBeanList[mSelectedIndex]?.let {
                callBackSetting?.switchBg(it.themeName)
            }
        }
    }

    /**
     * Returns early on the current button to avoid a redundant config write and redraw. Button
     * borders are not updated here but in updateStyle.
     */
    private fun updateAnimPageUI(mIndex: Int) {
        if (mIndex == mAnimSelectedIndex) return
        mAnimSelectedIndex = mIndex
        ReadBookConfig.pageAnim = mAnimSelectedIndex
        // When ReadBook.callBack is null, only the config write and the event take place.
        ReadBook.callBack?.upPageAnim()
        EventBus.with<Boolean>("upConfig").post(true)
    }

    fun setSettingCallback(callBack: CallBack) {
        callBackSetting = callBack
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateStyle() {
        // Marks a tile only when ReadBook.themeName is null and the theme is not night. In every
        // other case mSelectedIndex becomes -1 and all tiles are cleared.
        if (ReadBook.themeName == null && ReadBookConfig.themeName != "night") {
            val themeIndex = appViewModel.themeBeanList.indexOfFirst { readThemeBean ->
                readThemeBean?.themeName == ReadBookConfig.config.themeName
            }
            // May be -1 if the theme is not listed, which then also takes the clearing branch
            // below.
            mSelectedIndex = themeIndex
        } else {
            mSelectedIndex = -1
        }

        if (mSelectedIndex == -1) {
            themeBgListAdapter.data.forEach {
                it?.isSelect = false
            }
        } else {
            // Compares by reference against the full-list entry, so only the very same object is
            // marked.
            themeBgListAdapter.data.forEachIndexed { index, readThemeBean ->
                readThemeBean?.isSelect = false
                if (readThemeBean === appViewModel.themeBeanList[mSelectedIndex]) {
                    readThemeBean?.isSelect = true
                }
            }
        }
        themeBgListAdapter.notifyDataSetChanged()
        val bg = binding.readSettingCl.background
        bg.setTint(ReadBookConfig.backgroundLight)
        binding.tvSun.setTextColor(ReadBookConfig.tipColor)

        binding.divider.setBackgroundColor(ReadBookConfig.tint)

        //翻页方式按钮：选中与未选中两种边框
        val animSelectBg: GradientDrawable = GradientDrawable()
        // setStroke takes its width in pixels, so the border is 4 px, while the corner radius is
        // converted from 30 dp.
        animSelectBg.shape = GradientDrawable.RECTANGLE
        if (ReadBookConfig.themeName != "night") {
            animSelectBg.setStroke(4, Color.BLACK)
        } else {
            animSelectBg.setStroke(4, 0xB3FFFFFF.toInt())
        }

        animSelectBg.cornerRadius = getDp(30f)
        val animDisableBg: GradientDrawable = GradientDrawable()
        animDisableBg.shape = GradientDrawable.RECTANGLE
        if (ReadBookConfig.themeName != "night") {
            animDisableBg.setStroke(4, 0x1F000000)
        } else {
            animDisableBg.setStroke(4, 0x1AFFFFFF)
        }
        animDisableBg.cornerRadius = getDp(30f)
        binding.tvSimulation.setTextColor(ReadBookConfig.tipColor)
        binding.tvCover.setTextColor(ReadBookConfig.tipColor)
        binding.tvMove.setTextColor(ReadBookConfig.tipColor)
        binding.tvScroll.setTextColor(ReadBookConfig.tipColor)
        // Only the button whose index equals mAnimSelectedIndex gets the selected border, and the
        // other three get the faint one.
        binding.tvSimulation.background = if (mAnimSelectedIndex == 0) animSelectBg else animDisableBg
        binding.tvCover.background = if (mAnimSelectedIndex == 1) animSelectBg else animDisableBg
        binding.tvMove.background = if (mAnimSelectedIndex == 2) animSelectBg else animDisableBg
        binding.tvScroll.background = if (mAnimSelectedIndex == 3) animSelectBg else animDisableBg
        binding.fontCurTv.setTextColor(ReadBookConfig.tipColor)
        binding.fontAddTv.setTextColor(ReadBookConfig.tipColor)
        binding.fontReduceTv.setTextColor(ReadBookConfig.tipColor)
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that use the same background resource.
        binding.fontReduceTv.background.mutate().setTint(ReadBookConfig.settingItemBg)
        binding.fontAddTv.background.mutate().setTint(ReadBookConfig.settingItemBg)

        binding.tvBg.setTextColor(ReadBookConfig.tipColor)
        binding.tvAnim.setTextColor(ReadBookConfig.tipColor)
        binding.tvFont.setTextColor(ReadBookConfig.tipColor)
        val color: Int
        // Each theme picks a tint with 0x1A alpha for the seekbar's progress layer, together with
        // a track image. Names that are not listed use the values for white.
        when (ReadBookConfig.themeName) {
            "white" -> {
                color = Color.parseColor("#1A323232")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.prograss_bg_white)
            }
            "green" -> {
                color = Color.parseColor("#1A0C7200")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_green)
            }

            "guyan" -> {
                color = Color.parseColor("#1AA09000")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_guyan)
            }

            "niu" -> {
                color = Color.parseColor("#1AB23500")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_niu)
            }

            "pink" -> {
                color = Color.parseColor("#1AC40804")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_pink)
            }
            "yellow" -> {
                color = Color.parseColor("#1A755502")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_yellow)
            }
            "snow" -> {
                color = Color.parseColor("#1A92A6FF")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_snow)
            }
            "night" -> {
                color = Color.parseColor("#1ADAD6D6")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.bg_hangju_black)
            }
            else -> {
                color = Color.parseColor("#1A323232")
                binding.sunSeekbar.setBackgroundResource(R.mipmap.prograss_bg_white)
            }
        }
        // tint the second layer of the progress drawable
        binding.sunSeekbar.progressDrawable = (binding.sunSeekbar.progressDrawable as? LayerDrawable)?.apply {
            // A progress drawable that is not a LayerDrawable makes the safe cast return null, and
            // that null is assigned back.
            findDrawableByLayerId(getId(1)).setTint(color)
        }
        // The thumb tint comes from the config, not from the per-theme table above.
        binding.sunSeekbar.thumb.setTint(ReadBookConfig.thumbColor)
    }

    /**
     * Binds one theme tile: its label, its selection border and its swatch image.
     */
    inner class ThemeBgListAdapter(layoutResId: Int = R.layout.item_theme_bg) :
            BaseQuickAdapter<ReadThemeBean?, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: ReadThemeBean?) {
            item?.apply {
                holder.setText(R.id.tv_theme_name, themeName)
                // A selected tile gets a solid black border, and an unselected one gets black at
                // 0x1A alpha.
                if (isSelect) {
                    holder.getView<ShapeView>(R.id.v_theme_select_line).shapeDrawableBuilder.setStrokeColor(Color.parseColor("#000000")).intoBackground()
                } else {
                    holder.getView<ShapeView>(R.id.v_theme_select_line).shapeDrawableBuilder.setStrokeColor(Color.parseColor("#1A000000")).intoBackground()
                }
                // themeNameDes replaces the themeName text set just above. When it is null or
                // empty, the label is hidden instead.
                if (themeNameDes.isNullOrEmpty()) {
                    holder.setGone(R.id.tv_theme_name, true)
                } else {
                    holder.setVisible(R.id.tv_theme_name, true)
                    holder.setText(R.id.tv_theme_name, themeNameDes)
                }
                // Plain themes use a colour resource and the others use an image. Unknown names
                // show the yellow image.
                when (themeName) {
                    "yellow" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.color.theme_yellow)
                    }
                    "green" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.color.theme_green)
                    }
                    "white" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.color.white)
                    }
                    "night" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.color.black)
                    }
                    "guyan" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.mipmap.icon_theme_bg_guyan)
                    }
                    "pink" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.mipmap.icon_theme_bg_pink)
                    }
                    "snow" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.mipmap.icon_theme_bg_snow)
                    }
                    "niu" -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.mipmap.icon_theme_bg_niupi)
                    }
                    else -> {
                        holder.setImageResource(R.id.iv_theme_bg, R.mipmap.icon_theme_bg_yellow)
                    }
                }

            }
        }
    }

    /**
     * Implemented by the host to apply a background. It is called only from tile taps, with the
     * themeName of the entry in the full list.
     */
    interface CallBack {
        fun switchBg(themeName: String)
    }

}
