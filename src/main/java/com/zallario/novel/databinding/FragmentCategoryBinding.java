/*
 * Binds fragment_category, a LinearLayout holding a status-bar spacer, back and search icons, the
 * ll_god_select row with its image and red-dot view, a ViewPager and a SlidingTabLayout, to typed
 * fields. Both inflate overloads build the tree and call bind. bind finds all eight children by id
 * in a fixed order and either returns a complete binding or throws, naming the first id it could
 * not find.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zallario.novel.R;

/**
 * Typed handles to the views of fragment_category (the category tab).
 */
public final class FragmentCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llGodSelect;

  @NonNull
  public final ImageView ivGodSelect;

  @NonNull
  public final View vRedDotTip;

  @NonNull
  public final ViewPager vpContent;

  @NonNull
  public final SlidingTabLayout tabLayout;

  private FragmentCategoryBinding(@NonNull LinearLayout rootView, @NonNull View viewStatusBar,
      @NonNull ImageView ivBack, @NonNull ImageView ivSearch, @NonNull LinearLayout llGodSelect,
      @NonNull ImageView ivGodSelect, @NonNull View vRedDotTip, @NonNull ViewPager vpContent,
      @NonNull SlidingTabLayout tabLayout) {
    this.rootView = rootView;
    this.viewStatusBar = viewStatusBar;
    this.ivBack = ivBack;
    this.ivSearch = ivSearch;
    this.llGodSelect = llGodSelect;
    this.ivGodSelect = ivGodSelect;
    this.vRedDotTip = vRedDotTip;
    this.vpContent = vpContent;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and then added with addView, so it gets
    // layout params from parent while the layout root itself is returned. parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before the search, so breaking out leaves the failing id in place. The
    // order matters only for the message: if both iv_search and tab_layout were missing, the
    // exception names iv_search, because it is checked first.
    missingId: {
      id = R.id.viewStatusBar;
      // findChildViewById searches the children of rootView and their descendants, so these views
      // need not be direct children of the root.
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_god_select;
      LinearLayout llGodSelect = ViewBindings.findChildViewById(rootView, id);
      if (llGodSelect == null) {
        break missingId;
      }

      id = R.id.iv_god_select;
      ImageView ivGodSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivGodSelect == null) {
        break missingId;
      }

      id = R.id.v_red_dot_tip;
      View vRedDotTip = ViewBindings.findChildViewById(rootView, id);
      if (vRedDotTip == null) {
        break missingId;
      }

      id = R.id.vp_content;
      ViewPager vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      SlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast requires the layout root to be a
      // LinearLayout and throws ClassCastException otherwise.
      return new FragmentCategoryBinding((LinearLayout) rootView, viewStatusBar, ivBack, ivSearch,
          llGodSelect, ivGodSelect, vRedDotTip, vpContent, tabLayout);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
