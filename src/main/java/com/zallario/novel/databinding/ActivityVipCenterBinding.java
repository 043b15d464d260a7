/*
 * Binds the VIP center screen with a single inflate that builds the tree and fills both fields in
 * one step. There is no bind method and no attach-to-parent form.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zallario.novel.R;

/** Binding for activity_vip_center. */
public final class ActivityVipCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvProduct;

  private ActivityVipCenterBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RecyclerView rvProduct) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvProduct = rvProduct;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are dropped. Uses
    // root.findViewById, which can also match the root itself. Each result's type is inferred from
    // the constructor parameter and cast at the call.
    View root = inflater.inflate(R.layout.activity_vip_center, null, false);
    return new ActivityVipCenterBinding((LinearLayout) root, root.findViewById(R.id.iv_back),
        root.findViewById(R.id.rv_product));
  }
}
