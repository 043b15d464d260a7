/*
 * Binds fragment_shelf to typed fields with a single inflate overload and no separate bind method.
 * The layout root, cast to LinearLayout, is wrapped together with the status-bar spacer, the
 * edit/done text and the shelf RecyclerView, each found by id.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zallario.novel.R;

/** Binding for fragment_shelf. */
public final class FragmentShelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final TextView tvEditDone;

  @NonNull
  public final RecyclerView rvShelf;

  private FragmentShelfBinding(@NonNull LinearLayout rootView, @NonNull View viewStatusBar,
      @NonNull TextView tvEditDone, @NonNull RecyclerView rvShelf) {
    this.rootView = rootView;
    this.viewStatusBar = viewStatusBar;
    this.tvEditDone = tvEditDone;
    this.rvShelf = rvShelf;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false and addView is called by hand afterwards, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The three views are looked up with root.findViewById in constructor-argument order. The cast
    // requires the root to be a LinearLayout.
    return new FragmentShelfBinding((LinearLayout) root, root.findViewById(R.id.viewStatusBar),
        root.findViewById(R.id.tv_edit_done), root.findViewById(R.id.rv_shelf));
  }
}
