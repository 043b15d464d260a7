/*
 * Binds the reading screen's view tree through a table rather than one local variable per view.
 * bind walks the IDS array and collects each child into a View array, and the constructor unpacks
 * that array into typed fields by index. IDS, the views array and the constructor's indexes
 * therefore form one ordering that must stay aligned. inflate only produces the tree and delegates
 * to bind.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;
import com.cydetra.novel.reader.page.ReadView;
import com.cydetra.novel.reader.widget.ReadSettingView;

/**
 * Typed handles to the views of activity_read (the reading screen). The root is a FrameLayout;
 * every child below must be present or bind throws, naming the first missing id.
 */
public final class ActivityReadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Index 0 in both IDS and the constructor. The fields are declared in the same order as IDS, and
   * that order is how an index maps to a field.
   */
  @NonNull
  public final TextView addCollection;

  @NonNull
  public final RelativeLayout barView;

  @NonNull
  public final LinearLayout bottomCl;

  @NonNull
  public final LinearLayout bottomLl;

  @NonNull
  public final LinearLayout bottomTee;

  @NonNull
  public final LinearLayout bottomTop;

  @NonNull
  public final LinearLayout catalogueTop;

  /**
   * Declared as plain View, so the constructor applies no cast and a widget of any type with this
   * id will bind.
   */
  @NonNull
  public final View chapterBg;

  @NonNull
  public final LinearLayout chapterCl;

  @NonNull
  public final FrameLayout chapterFl;

  @NonNull
  public final View chapterLine;

  @NonNull
  public final View chapterTopLine;

  @NonNull
  public final ImageView ibtnBack;

  @NonNull
  public final ImageView ivContinueListen;

  @NonNull
  public final ImageView ivListenPlayStatus;

  @NonNull
  public final ImageView ivVipToastTip;

  @NonNull
  public final LinearLayout llBookOffShelf;

  @NonNull
  public final LinearLayout llChapterBottom;

  @NonNull
  public final LinearLayout llContinueListen;

  @NonNull
  public final LinearLayout llListenControl;

  @NonNull
  public final LinearLayout llMoreThemeBg;

  @NonNull
  public final LinearLayout llSelectChapterTip;

  @NonNull
  public final LinearLayout llVipToastTip;

  @NonNull
  public final RelativeLayout nextChapterRal;

  @NonNull
  public final TextView nextChapterTv;

  @NonNull
  public final RelativeLayout preChapterRal;

  @NonNull
  public final TextView preChapterTv;

  @NonNull
  public final TextView readChapterIbtn;

  @NonNull
  public final RelativeLayout readChapterRal;

  @NonNull
  public final TextView readFontIbtn;

  @NonNull
  public final ReadSettingView readSettingView;

  @NonNull
  public final TextView readSunIbtn;

  @NonNull
  public final ReadView readView;

  @NonNull
  public final RelativeLayout rlContinueListen;

  @NonNull
  public final RelativeLayout rlContinueListenClose;

  @NonNull
  public final RelativeLayout rlListenBook;

  @NonNull
  public final RelativeLayout rlListenControl;

  @NonNull
  public final RelativeLayout rlListenControlClose;

  @NonNull
  public final RelativeLayout rlReadListenPlayPause;

  @NonNull
  public final RecyclerView rlvMoreThemeBgList;

  @NonNull
  public final RecyclerView rvChapter;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final View selectChapterLine;

  @NonNull
  public final TextView sortTv;

  @NonNull
  public final ImageView teeMenu;

  @NonNull
  public final TextView tvAudioLoadTip;

  @NonNull
  public final TextView tvBookOffShelf;

  @NonNull
  public final TextView tvBookOffShelfGotoMall;

  @NonNull
  public final TextView tvChapterBookmark;

  @NonNull
  public final TextView tvChapterDirectory;

  @NonNull
  public final TextView tvChapterStatus;

  @NonNull
  public final TextView tvCommentSwitch;

  @NonNull
  public final TextView tvFeedBack;

  @NonNull
  public final TextView tvListenBook;

  @NonNull
  public final TextView tvListenCancel;

  @NonNull
  public final TextView tvListenCurPage;

  @NonNull
  public final TextView tvListenPlayStatus;

  @NonNull
  public final TextView tvMoreThemeBgSubtitle;

  @NonNull
  public final TextView tvMoreThemeBgTitle;

  @NonNull
  public final TextView tvNovelName;

  @NonNull
  public final TextView tvSelectChapterCancel;

  @NonNull
  public final TextView tvSelectChapterName;

  @NonNull
  public final TextView tvSelectChapterSchedule;

  @NonNull
  public final TextView tvVipToastTip;

  @NonNull
  public final View vPlayPauseBg;

  /**
   * A ViewStub replaces itself in the tree when it is inflated, so this field keeps pointing at
   * the stub, not at the content it later inflates.
   */
  @NonNull
  public final ViewStub vsGestureGuide;

  /**
   * views must hold the 66 lookups in IDS order. Each index is cast to its field's type, so
   * views[32], found with R.id.read_view, must be a ReadView or this constructor throws
   * ClassCastException. Adding a field means inserting its id in IDS and its assignment here at
   * the same index, then shifting every later index by one.
   */
  private ActivityReadBinding(@NonNull FrameLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.addCollection = (TextView) views[0];
    this.barView = (RelativeLayout) views[1];
    this.bottomCl = (LinearLayout) views[2];
    this.bottomLl = (LinearLayout) views[3];
    this.bottomTee = (LinearLayout) views[4];
    this.bottomTop = (LinearLayout) views[5];
    this.catalogueTop = (LinearLayout) views[6];
    // Indexes 7, 10, 11, 42 and 64 are left uncast because their fields are declared as View.
    this.chapterBg = views[7];
    this.chapterCl = (LinearLayout) views[8];
    this.chapterFl = (FrameLayout) views[9];
    this.chapterLine = views[10];
    this.chapterTopLine = views[11];
    this.ibtnBack = (ImageView) views[12];
    this.ivContinueListen = (ImageView) views[13];
    this.ivListenPlayStatus = (ImageView) views[14];
    this.ivVipToastTip = (ImageView) views[15];
    this.llBookOffShelf = (LinearLayout) views[16];
    this.llChapterBottom = (LinearLayout) views[17];
    this.llContinueListen = (LinearLayout) views[18];
    this.llListenControl = (LinearLayout) views[19];
    this.llMoreThemeBg = (LinearLayout) views[20];
    this.llSelectChapterTip = (LinearLayout) views[21];
    this.llVipToastTip = (LinearLayout) views[22];
    this.nextChapterRal = (RelativeLayout) views[23];
    this.nextChapterTv = (TextView) views[24];
    this.preChapterRal = (RelativeLayout) views[25];
    this.preChapterTv = (TextView) views[26];
    this.readChapterIbtn = (TextView) views[27];
    this.readChapterRal = (RelativeLayout) views[28];
    this.readFontIbtn = (TextView) views[29];
    // Index 30 comes from R.id.read_setting_view. A view with that id that is not a
    // ReadSettingView fails here, after bind has already reported success for the lookup.
    this.readSettingView = (ReadSettingView) views[30];
    this.readSunIbtn = (TextView) views[31];
    this.readView = (ReadView) views[32];
    this.rlContinueListen = (RelativeLayout) views[33];
    this.rlContinueListenClose = (RelativeLayout) views[34];
    this.rlListenBook = (RelativeLayout) views[35];
    this.rlListenControl = (RelativeLayout) views[36];
    this.rlListenControlClose = (RelativeLayout) views[37];
    this.rlReadListenPlayPause = (RelativeLayout) views[38];
    this.rlvMoreThemeBgList = (RecyclerView) views[39];
    this.rvChapter = (RecyclerView) views[40];
    this.seekbar = (SeekBar) views[41];
    this.selectChapterLine = views[42];
    this.sortTv = (TextView) views[43];
    this.teeMenu = (ImageView) views[44];
    this.tvAudioLoadTip = (TextView) views[45];
    this.tvBookOffShelf = (TextView) views[46];
    this.tvBookOffShelfGotoMall = (TextView) views[47];
    this.tvChapterBookmark = (TextView) views[48];
    this.tvChapterDirectory = (TextView) views[49];
    this.tvChapterStatus = (TextView) views[50];
    this.tvCommentSwitch = (TextView) views[51];
    this.tvFeedBack = (TextView) views[52];
    this.tvListenBook = (TextView) views[53];
    this.tvListenCancel = (TextView) views[54];
    this.tvListenCurPage = (TextView) views[55];
    this.tvListenPlayStatus = (TextView) views[56];
    this.tvMoreThemeBgSubtitle = (TextView) views[57];
    this.tvMoreThemeBgTitle = (TextView) views[58];
    this.tvNovelName = (TextView) views[59];
    this.tvSelectChapterCancel = (TextView) views[60];
    this.tvSelectChapterName = (TextView) views[61];
    this.tvSelectChapterSchedule = (TextView) views[62];
    this.tvVipToastTip = (TextView) views[63];
    this.vPlayPauseBg = views[64];
    // Index 65 is the last slot, so IDS needs at least 66 entries or this line throws
    // ArrayIndexOutOfBoundsException.
    this.vsGestureGuide = (ViewStub) views[65];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_* attributes are not applied, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The optional attach happens by addView before bind,
    // and a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** The ids in field order; bind looks each one up under the root. */
  private static final int[] IDS = {
      R.id.add_collection,
      R.id.bar_view,
      R.id.bottom_cl,
      R.id.bottom_ll,
      R.id.bottom_tee,
      R.id.bottom_top,
      R.id.catalogue_top,
      R.id.chapter_bg,
      R.id.chapter_cl,
      R.id.chapter_fl,
      R.id.chapter_line,
      R.id.chapter_top_line,
      R.id.ibtn_back,
      R.id.iv_continue_listen,
      R.id.iv_listen_play_status,
      R.id.iv_vip_toast_tip,
      R.id.ll_book_off_shelf,
      R.id.ll_chapter_bottom,
      R.id.ll_continue_listen,
      R.id.ll_listen_control,
      R.id.ll_more_theme_bg,
      R.id.ll_select_chapter_tip,
      R.id.ll_vip_toast_tip,
      R.id.next_chapter_ral,
      R.id.next_chapter_tv,
      R.id.pre_chapter_ral,
      R.id.pre_chapter_tv,
      R.id.read_chapter_ibtn,
      R.id.read_chapter_ral,
      R.id.read_font_ibtn,
      R.id.read_setting_view,
      R.id.read_sun_ibtn,
      R.id.read_view,
      R.id.rl_continue_listen,
      R.id.rl_continue_listen_close,
      R.id.rl_listen_book,
      R.id.rl_listen_control,
      R.id.rl_listen_control_close,
      R.id.rl_read_listen_play_pause,
      R.id.rlv_more_theme_bg_list,
      R.id.rv_chapter,
      R.id.seekbar,
      R.id.select_chapter_line,
      R.id.sort_tv,
      R.id.tee_menu,
      R.id.tv_audio_load_tip,
      R.id.tv_book_off_shelf,
      R.id.tv_book_off_shelf_goto_mall,
      R.id.tv_chapter_bookmark,
      R.id.tv_chapter_directory,
      R.id.tv_chapter_status,
      R.id.tv_comment_switch,
      R.id.tv_feed_back,
      R.id.tv_listen_book,
      R.id.tv_listen_cancel,
      R.id.tv_listen_cur_page,
      R.id.tv_listen_play_status,
      R.id.tv_more_theme_bg_subtitle,
      R.id.tv_more_theme_bg_title,
      R.id.tv_novel_name,
      R.id.tv_select_chapter_cancel,
      R.id.tv_select_chapter_name,
      R.id.tv_select_chapter_schedule,
      R.id.tv_vip_toast_tip,
      R.id.v_play_pause_bg,
      R.id.vs_gesture_guide,
  };

  @NonNull
  public static ActivityReadBinding bind(@NonNull View rootView) {
    // The array is sized from IDS, so its length and order follow IDS exactly.
    View[] views = new View[IDS.length];
    // Stops at the first id with no match, so the message names the earliest missing view in IDS
    // order, and later ids are never searched. For example, if only rv_chapter (index 40) were
    // absent, indexes 0 to 39 would be filled and the exception would name rv_chapter.
    for (int i = 0; i < IDS.length; i++) {
      // findChildViewById searches rootView's descendants, not rootView itself, so an id carried
      // by the root would count as missing.
      views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(IDS[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The FrameLayout cast runs only after all 66 lookups succeed. A root of another type throws
    // ClassCastException here.
    return new ActivityReadBinding((FrameLayout) rootView, views);
  }
}
