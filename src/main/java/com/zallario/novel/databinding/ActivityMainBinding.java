/*
 * Binds the main screen's view tree. inflate builds it from activity_main and hands it to bind,
 * which finds the six children and returns a binding that holds them beside the RelativeLayout
 * root. Callers reach the pager, the tab bar and the shelf-edit controls through the public
 * fields.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zallario.novel.R;
import com.zallario.novel.widget.NoScrollViewPager;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;

/**
 * Binding for activity_main: the tab pages, the bottom tab bar and the shelf edit bar over it.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PageNavigationView bottomView;

  @NonNull
  public final NoScrollViewPager cvContentView;

  @NonNull
  public final LinearLayout llCheckAll;

  @NonNull
  public final LinearLayout llDeleteShelf;

  @NonNull
  public final RelativeLayout rlShelfEdit;

  @NonNull
  public final TextView tvDeleteNum;

  /**
   * Only bind calls this, and only after every argument has passed its null check.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull PageNavigationView bottomView, @NonNull NoScrollViewPager cvContentView,
      @NonNull LinearLayout llCheckAll, @NonNull LinearLayout llDeleteShelf,
      @NonNull RelativeLayout rlShelfEdit, @NonNull TextView tvDeleteNum) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.cvContentView = cvContentView;
    this.llCheckAll = llCheckAll;
    this.llDeleteShelf = llDeleteShelf;
    this.rlShelfEdit = rlShelfEdit;
    this.tvDeleteNum = tvDeleteNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root's own layout_* attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach is deferred to the addView below so that bind sees the same tree either way. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each failing lookup breaks out with id set to the id just tried, so the error names the
    // first missing child in this order: bottom_view, cv_content_view, ll_check_all,
    // ll_delete_shelf, rl_shelf_edit, tv_delete_num. With bottom_view present and cv_content_view
    // absent, the search stops at the second lookup.
    missingId: {
      id = R.id.bottom_view;
      PageNavigationView bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.cv_content_view;
      NoScrollViewPager cvContentView = ViewBindings.findChildViewById(rootView, id);
      if (cvContentView == null) {
        break missingId;
      }

      id = R.id.ll_check_all;
      LinearLayout llCheckAll = ViewBindings.findChildViewById(rootView, id);
      if (llCheckAll == null) {
        break missingId;
      }

      id = R.id.ll_delete_shelf;
      LinearLayout llDeleteShelf = ViewBindings.findChildViewById(rootView, id);
      if (llDeleteShelf == null) {
        break missingId;
      }

      id = R.id.rl_shelf_edit;
      RelativeLayout rlShelfEdit = ViewBindings.findChildViewById(rootView, id);
      if (rlShelfEdit == null) {
        break missingId;
      }

      id = R.id.tv_delete_num;
      TextView tvDeleteNum = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteNum == null) {
        break missingId;
      }

      // The cast comes last, after all lookups, so a root that is not a RelativeLayout throws
      // ClassCastException even when every child exists.
      return new ActivityMainBinding((RelativeLayout) rootView, bottomView, cvContentView,
          llCheckAll, llDeleteShelf, rlShelfEdit, tvDeleteNum);
    }
    // Reached only through a break, so id is always the one of the six ids above whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
