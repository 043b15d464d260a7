/*
 * Binds the inflated fragment_book_category layout to typed fields. Both inflate overloads build
 * the view tree and end in bind, which looks up the list view and the ll_turn_unread row by id and
 * wraps them with the FrameLayout root. A layout that lacks either child therefore fails at
 * creation, with an exception naming the id, instead of producing a half-filled binding.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;
import com.zallario.novel.widget.CommonListView;

/**
 * Typed handles to the views of fragment_book_category (one channel's category list).
 */
public final class FragmentBookCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CommonListView commonList;

  @NonNull
  public final LinearLayout llTurnUnread;

  private FragmentBookCategoryBinding(@NonNull FrameLayout rootView,
      @NonNull CommonListView commonList, @NonNull LinearLayout llTurnUnread) {
    this.rootView = rootView;
    this.commonList = commonList;
    this.llTurnUnread = llTurnUnread;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, with attach set to false, and attaching is done
    // by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_book_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookCategoryBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id at the first missing view.
    // For example, with common_list present but ll_turn_unread absent, the message names
    // ll_turn_unread.
    missingId: {
      id = R.id.common_list;
      CommonListView commonList = ViewBindings.findChildViewById(rootView, id);
      if (commonList == null) {
        break missingId;
      }

      id = R.id.ll_turn_unread;
      LinearLayout llTurnUnread = ViewBindings.findChildViewById(rootView, id);
      if (llTurnUnread == null) {
        break missingId;
      }

      return new FragmentBookCategoryBinding((FrameLayout) rootView, commonList, llTurnUnread);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
