/*
 * Wraps the listen screen's view tree in a binding whose fields point at its children. Both
 * inflate overloads end in bind, which resolves each child id in turn and builds the binding only
 * when all of them are found. Callers then read the public fields and getRoot. The lookups run
 * once, so the fields keep pointing at the same views for the binding's lifetime.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;

/**
 * Typed handles to the views of activity_listen_book (the listen screen). The root is a
 * LinearLayout; every child below must be present or bind throws, naming the first missing id.
 */
public final class ActivityListenBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivListenBack;

  @NonNull
  public final LinearLayout llListenVoice;

  @NonNull
  public final TextView tvListenBookName;

  @NonNull
  public final TextView tvListenContent;

  @NonNull
  public final TextView tvListenFreeTime;

  @NonNull
  public final TextView tvListenPlay;

  @NonNull
  public final TextView tvListenReward;

  /**
   * Private, so bind is the only way in. bind passes only views it has already checked, which is
   * why every field can be marked non-null.
   */
  private ActivityListenBookBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivListenBack,
      @NonNull LinearLayout llListenVoice, @NonNull TextView tvListenBookName,
      @NonNull TextView tvListenContent, @NonNull TextView tvListenFreeTime,
      @NonNull TextView tvListenPlay, @NonNull TextView tvListenReward) {
    this.rootView = rootView;
    this.ivListenBack = ivListenBack;
    this.llListenVoice = llListenVoice;
    this.tvListenBookName = tvListenBookName;
    this.tvListenContent = tvListenContent;
    this.tvListenFreeTime = tvListenFreeTime;
    this.tvListenPlay = tvListenPlay;
    this.tvListenReward = tvListenReward;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListenBookBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout_width and layout_height attributes are dropped. Use the three-argument form when
    // those matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListenBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it uses parent only to build layout params.
    // The attach, if asked for, is done by hand below before bind runs, so attachToParent set to
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_listen_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListenBookBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and ViewBindings.findChildViewById searches below rootView, not
    // rootView itself. The first null breaks out of this block with id still holding that lookup's
    // id. For example, a missing tv_listen_play stops the search after five successful lookups,
    // and tv_listen_reward is never looked up.
    missingId: {
      id = R.id.iv_listen_back;
      ImageView ivListenBack = ViewBindings.findChildViewById(rootView, id);
      if (ivListenBack == null) {
        break missingId;
      }

      id = R.id.ll_listen_voice;
      LinearLayout llListenVoice = ViewBindings.findChildViewById(rootView, id);
      if (llListenVoice == null) {
        break missingId;
      }

      id = R.id.tv_listen_book_name;
      TextView tvListenBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvListenBookName == null) {
        break missingId;
      }

      id = R.id.tv_listen_content;
      TextView tvListenContent = ViewBindings.findChildViewById(rootView, id);
      if (tvListenContent == null) {
        break missingId;
      }

      id = R.id.tv_listen_free_time;
      TextView tvListenFreeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvListenFreeTime == null) {
        break missingId;
      }

      id = R.id.tv_listen_play;
      TextView tvListenPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvListenPlay == null) {
        break missingId;
      }

      id = R.id.tv_listen_reward;
      TextView tvListenReward = ViewBindings.findChildViewById(rootView, id);
      if (tvListenReward == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityListenBookBinding((LinearLayout) rootView, ivListenBack, llListenVoice,
          tvListenBookName, tvListenContent, tvListenFreeTime, tvListenPlay, tvListenReward);
    }
    // getResourceName turns the failed id into its package:type/name form, so the message names
    // the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
