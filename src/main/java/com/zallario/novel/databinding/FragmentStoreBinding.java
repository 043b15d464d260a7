/*
 * Binds fragment_store, a LinearLayout root, to thirteen typed child views. These are the
 * status-bar spacer, the channel tabs and pager, the ll_god_select row with its image and red dot,
 * a search row with a hot-word AdapterViewFlipper, and a last-read row with a cover, book name,
 * chapter text and close icon. Both inflate overloads build the tree and delegate to bind. bind
 * looks up each child in alphabetical order of field name and throws on the first id it cannot
 * find.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.zallario.novel.R;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * Binding for fragment_store (StoreTabFragment): channel tabs, strict-selection switch, hot-word search bar, store pages and the continue-reading banner.
 */
public final class FragmentStoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdapterViewFlipper hotSearchViewFlipper;

  @NonNull
  public final ImageView ivCloseLastRead;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivGodSelect;

  @NonNull
  public final LinearLayout llGodSelect;

  @NonNull
  public final LinearLayout llLastRead;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final SlidingTabLayout tabLayout;

  @NonNull
  public final TextView tvBookName;

  @NonNull
  public final TextView tvReadChapter;

  @NonNull
  public final View vRedDotTip;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final ViewPager vpContent;

  /**
   * Private, so instances come only from bind, which has already found every argument.
   */
  private FragmentStoreBinding(@NonNull LinearLayout rootView, @NonNull AdapterViewFlipper hotSearchViewFlipper, @NonNull ImageView ivCloseLastRead, @NonNull ImageView ivCover, @NonNull ImageView ivGodSelect, @NonNull LinearLayout llGodSelect, @NonNull LinearLayout llLastRead, @NonNull LinearLayout llSearch, @NonNull SlidingTabLayout tabLayout, @NonNull TextView tvBookName, @NonNull TextView tvReadChapter, @NonNull View vRedDotTip, @NonNull View viewStatusBar, @NonNull ViewPager vpContent) {
    this.rootView = rootView;
    this.hotSearchViewFlipper = hotSearchViewFlipper;
    this.ivCloseLastRead = ivCloseLastRead;
    this.ivCover = ivCover;
    this.ivGodSelect = ivGodSelect;
    this.llGodSelect = llGodSelect;
    this.llLastRead = llLastRead;
    this.llSearch = llSearch;
    this.tabLayout = tabLayout;
    this.tvBookName = tvBookName;
    this.tvReadChapter = tvReadChapter;
    this.vRedDotTip = vRedDotTip;
    this.viewStatusBar = viewStatusBar;
    this.vpContent = vpContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false and addView follows, so parent must be non-null when attachToParent is true;
    // the one-argument overload passes null and false.
    View root = inflater.inflate(R.layout.fragment_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreBinding bind(@NonNull View rootView) {
    int id;
    // Every step writes id before its lookup, so a break leaves id at the missing view. For
    // example, a layout missing only tv_read_chapter fails on the tenth lookup, after nine
    // successful finds, and the message names tv_read_chapter.
    missingId: {
      id = R.id.hot_search_view_flipper;
      AdapterViewFlipper hotSearchViewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (hotSearchViewFlipper == null) {
        break missingId;
      }

      id = R.id.iv_close_last_read;
      ImageView ivCloseLastRead = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseLastRead == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_god_select;
      ImageView ivGodSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivGodSelect == null) {
        break missingId;
      }

      id = R.id.ll_god_select;
      LinearLayout llGodSelect = ViewBindings.findChildViewById(rootView, id);
      if (llGodSelect == null) {
        break missingId;
      }

      id = R.id.ll_last_read;
      LinearLayout llLastRead = ViewBindings.findChildViewById(rootView, id);
      if (llLastRead == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      SlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      id = R.id.tv_read_chapter;
      TextView tvReadChapter = ViewBindings.findChildViewById(rootView, id);
      if (tvReadChapter == null) {
        break missingId;
      }

      id = R.id.v_red_dot_tip;
      View vRedDotTip = ViewBindings.findChildViewById(rootView, id);
      if (vRedDotTip == null) {
        break missingId;
      }

      // The status-bar spacer is looked up by view_status_bar here, whereas the fragment_category
      // binding uses viewStatusBar, so each layout must keep its own id spelling.
      id = R.id.view_status_bar;
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      id = R.id.vp_content;
      ViewPager vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      // Reached only when all thirteen children were found. The root cast requires a LinearLayout,
      // so a layout with a different root type throws ClassCastException here.
      return new FragmentStoreBinding((LinearLayout) rootView, hotSearchViewFlipper, ivCloseLastRead, ivCover, ivGodSelect, llGodSelect, llLastRead, llSearch, tabLayout, tvBookName, tvReadChapter, vRedDotTip, viewStatusBar, vpContent);
    }
    // getResourceName turns the failing id into its full resource name, which goes into the
    // NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
