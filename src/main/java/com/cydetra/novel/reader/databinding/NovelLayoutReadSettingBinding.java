/*
 * Binds the views of the reading settings panel layout to typed fields. inflate() builds the
 * layout and passes the root to bind(), which looks up each child by id and fails at once if one
 * is missing, so a binding always holds every view. The root LinearLayout also serves as
 * readSettingCl, so those two fields refer to the same object.
 */
package com.cydetra.novel.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydetra.novel.reader.R;

/**
 * Typed handles to the views of novel_layout_read_setting. The root LinearLayout is also the panel
 * readSettingCl.
 */
public final class NovelLayoutReadSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot(); it is the same object as readSettingCl.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout readSettingCl;

  @NonNull
  public final SeekBar sunSeekbar;

  @NonNull
  public final TextView tvSimulation;

  @NonNull
  public final TextView tvCover;

  @NonNull
  public final TextView tvMove;

  @NonNull
  public final TextView tvScroll;

  @NonNull
  public final TextView fontReduceTv;

  @NonNull
  public final TextView fontAddTv;

  @NonNull
  public final TextView fontCurTv;

  @NonNull
  public final RecyclerView rvBgList;

  @NonNull
  public final TextView tvSun;

  @NonNull
  public final TextView tvBg;

  @NonNull
  public final TextView tvAnim;

  @NonNull
  public final TextView tvFont;

  @NonNull
  public final View divider;

  /**
   * Private, so instances come only from bind(), which has already found every view.
   */
  private NovelLayoutReadSettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout readSettingCl,
      @NonNull SeekBar sunSeekbar,
      @NonNull TextView tvSimulation,
      @NonNull TextView tvCover,
      @NonNull TextView tvMove,
      @NonNull TextView tvScroll,
      @NonNull TextView fontReduceTv,
      @NonNull TextView fontAddTv,
      @NonNull TextView fontCurTv,
      @NonNull RecyclerView rvBgList,
      @NonNull TextView tvSun,
      @NonNull TextView tvBg,
      @NonNull TextView tvAnim,
      @NonNull TextView tvFont,
      @NonNull View divider) {
    this.rootView = rootView;
    this.readSettingCl = readSettingCl;
    this.sunSeekbar = sunSeekbar;
    this.tvSimulation = tvSimulation;
    this.tvCover = tvCover;
    this.tvMove = tvMove;
    this.tvScroll = tvScroll;
    this.fontReduceTv = fontReduceTv;
    this.fontAddTv = fontAddTv;
    this.fontCurTv = fontCurTv;
    this.rvBgList = rvBgList;
    this.tvSun = tvSun;
    this.tvBg = tvBg;
    this.tvAnim = tvAnim;
    this.tvFont = tvFont;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The layout's root, which callers add to a window or container to show the panel.
    return rootView;
  }

  @NonNull
  public static NovelLayoutReadSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovelLayoutReadSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view by hand afterwards, so bind() always
    // receives the layout's own root rather than the parent. Passing the parent still lets layout
    // params for it be generated.
    View root = inflater.inflate(R.layout.novel_layout_read_setting, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id. The root must be a LinearLayout,
   * otherwise the cast below fails.
   */
  @NonNull
  public static NovelLayoutReadSettingBinding bind(@NonNull View rootView) {
    // The first missing child view is named in the exception.
    int id;
    // Labelled block: each lookup stores its id before searching, so breaking out leaves id
    // pointing at the view that was not found.
    missingId: {
      // The lookup order decides which view is reported when several are missing.
      id = R.id.sun_seekbar;
      SeekBar sunSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (sunSeekbar == null) {
        break missingId;
      }

      id = R.id.tv_simulation;
      TextView tvSimulation = ViewBindings.findChildViewById(rootView, id);
      if (tvSimulation == null) {
        break missingId;
      }

      id = R.id.tv_cover;
      TextView tvCover = ViewBindings.findChildViewById(rootView, id);
      if (tvCover == null) {
        break missingId;
      }

      id = R.id.tv_move;
      TextView tvMove = ViewBindings.findChildViewById(rootView, id);
      if (tvMove == null) {
        break missingId;
      }

      id = R.id.tv_scroll;
      TextView tvScroll = ViewBindings.findChildViewById(rootView, id);
      if (tvScroll == null) {
        break missingId;
      }

      id = R.id.font_reduce_tv;
      TextView fontReduceTv = ViewBindings.findChildViewById(rootView, id);
      if (fontReduceTv == null) {
        break missingId;
      }

      id = R.id.font_add_tv;
      TextView fontAddTv = ViewBindings.findChildViewById(rootView, id);
      if (fontAddTv == null) {
        break missingId;
      }

      id = R.id.font_cur_tv;
      TextView fontCurTv = ViewBindings.findChildViewById(rootView, id);
      if (fontCurTv == null) {
        break missingId;
      }

      // A missing list view is reported the same way as a missing TextView.
      id = R.id.rv_bg_list;
      RecyclerView rvBgList = ViewBindings.findChildViewById(rootView, id);
      if (rvBgList == null) {
        break missingId;
      }

      id = R.id.tv_sun;
      TextView tvSun = ViewBindings.findChildViewById(rootView, id);
      if (tvSun == null) {
        break missingId;
      }

      id = R.id.tv_bg;
      TextView tvBg = ViewBindings.findChildViewById(rootView, id);
      if (tvBg == null) {
        break missingId;
      }

      id = R.id.tv_anim;
      TextView tvAnim = ViewBindings.findChildViewById(rootView, id);
      if (tvAnim == null) {
        break missingId;
      }

      id = R.id.tv_font;
      TextView tvFont = ViewBindings.findChildViewById(rootView, id);
      if (tvFont == null) {
        break missingId;
      }

      // divider is fetched as a plain View, so any view type with this id passes.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // No lookup is needed, because the layout's root itself is readSettingCl.
      LinearLayout readSettingCl = (LinearLayout) rootView;
      return new NovelLayoutReadSettingBinding((LinearLayout) rootView, readSettingCl, sunSeekbar, tvSimulation, tvCover, tvMove, tvScroll, fontReduceTv, fontAddTv, fontCurTv, rvBgList, tvSun, tvBg, tvAnim, tvFont, divider);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A broken layout fails here on binding, not later on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
