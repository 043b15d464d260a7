/*
 * Binds the fragment_mine layout to fourteen typed fields. Its RelativeLayout root holds a user
 * header, a nickname, a VIP block, menu rows and a status bar spacer. inflate builds the tree and
 * calls bind, which resolves each child by id and reuses the root itself for llParent. The binding
 * is constructed only once every lookup succeeds. Nothing here refreshes the references after
 * bind, so they stay tied to that one view tree.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;
import com.zallario.ui.imageview.RoundedImageView;
import com.zallario.ui.shape.view.ShapeTextView;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * getRoot returns the same object that llParent refers to, since bind fills both from rootView.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout clVipContent;

  @NonNull
  public final RoundedImageView ivUserHeader;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final ImageView ivVipLabel;

  @NonNull
  public final LinearLayout llFeedback;

  /**
   * Not a separate child: this is the root view itself, so it and getRoot are the same instance.
   */
  @NonNull
  public final RelativeLayout llParent;

  @NonNull
  public final LinearLayout llReadHistory;

  @NonNull
  public final LinearLayout llSetting;

  @NonNull
  public final LinearLayout llUserContent;

  @NonNull
  public final TextView tvNickName;

  @NonNull
  public final ShapeTextView tvOpenVip;

  @NonNull
  public final TextView tvVipExpireTime;

  @NonNull
  public final TextView tvVipType;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewStatusBar;

  /**
   * Private so that only bind can create instances, after all lookups have passed.
   */
  private FragmentMineBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout clVipContent, @NonNull RoundedImageView ivUserHeader,
      @NonNull ImageView ivVip, @NonNull ImageView ivVipLabel, @NonNull LinearLayout llFeedback,
      @NonNull RelativeLayout llParent, @NonNull LinearLayout llReadHistory,
      @NonNull LinearLayout llSetting, @NonNull LinearLayout llUserContent,
      @NonNull TextView tvNickName, @NonNull ShapeTextView tvOpenVip, @NonNull TextView tvVipExpireTime,
      @NonNull TextView tvVipType, @NonNull View viewStatusBar) {
    this.rootView = rootView;
    this.clVipContent = clVipContent;
    this.ivUserHeader = ivUserHeader;
    this.ivVip = ivVip;
    this.ivVipLabel = ivVipLabel;
    this.llFeedback = llFeedback;
    this.llParent = llParent;
    this.llReadHistory = llReadHistory;
    this.llSetting = llSetting;
    this.llUserContent = llUserContent;
    this.tvNickName = tvNickName;
    this.tvOpenVip = tvOpenVip;
    this.tvVipExpireTime = tvVipExpireTime;
    this.tvVipType = tvVipType;
    this.viewStatusBar = viewStatusBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the returned view is the layout root that
    // bind expects; with attachToRoot true the inflater would return parent instead.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.cl_vip_content;
      ConstraintLayout clVipContent = ViewBindings.findChildViewById(rootView, id);
      if (clVipContent == null) {
        break missingId;
      }

      id = R.id.iv_user_header;
      RoundedImageView ivUserHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivUserHeader == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.iv_vip_label;
      ImageView ivVipLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivVipLabel == null) {
        break missingId;
      }

      id = R.id.ll_feedback;
      LinearLayout llFeedback = ViewBindings.findChildViewById(rootView, id);
      if (llFeedback == null) {
        break missingId;
      }

      // llParent is not looked up, because ViewBindings.findChildViewById searches only the
      // descendants of rootView and would never match the root itself; the root is cast and
      // reused, which also throws ClassCastException early if it is not a RelativeLayout.
      RelativeLayout llParent = (RelativeLayout) rootView;

      id = R.id.ll_read_history;
      LinearLayout llReadHistory = ViewBindings.findChildViewById(rootView, id);
      if (llReadHistory == null) {
        break missingId;
      }

      id = R.id.ll_setting;
      LinearLayout llSetting = ViewBindings.findChildViewById(rootView, id);
      if (llSetting == null) {
        break missingId;
      }

      id = R.id.ll_user_content;
      LinearLayout llUserContent = ViewBindings.findChildViewById(rootView, id);
      if (llUserContent == null) {
        break missingId;
      }

      id = R.id.tv_nick_name;
      TextView tvNickName = ViewBindings.findChildViewById(rootView, id);
      if (tvNickName == null) {
        break missingId;
      }

      id = R.id.tv_open_vip;
      ShapeTextView tvOpenVip = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenVip == null) {
        break missingId;
      }

      id = R.id.tv_vip_expire_time;
      TextView tvVipExpireTime = ViewBindings.findChildViewById(rootView, id);
      if (tvVipExpireTime == null) {
        break missingId;
      }

      id = R.id.tv_vip_type;
      TextView tvVipType = ViewBindings.findChildViewById(rootView, id);
      if (tvVipType == null) {
        break missingId;
      }

      // Unlike the other ids this one is camelCase, because R.id names follow the ids exactly as
      // written in the layout resource.
      id = R.id.viewStatusBar;
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      // Fifteen arguments in constructor order; rootView and llParent refer to the same
      // RelativeLayout.
      return new FragmentMineBinding((RelativeLayout) rootView, clVipContent, ivUserHeader, ivVip,
          ivVipLabel, llFeedback, llParent, llReadHistory, llSetting, llUserContent, tvNickName,
          tvOpenVip, tvVipExpireTime, tvVipType, viewStatusBar);
    }
    // With thirteen lookups in a fixed order, only the first absent id is reported; for example,
    // if ll_setting and tv_nick_name are both missing, the message names ll_setting alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
