/*
 * Binds the dialog_listen_free_time layout to typed fields: two icons, the look-ad row and its
 * label, the open-vip row, an inner container and a subtitle text. Callers inflate through either
 * overload or call bind on an existing root. bind checks the seven children in a fixed order and
 * constructs the binding only when all are present. A missing child stops the lookups at once and
 * raises an exception naming it.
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

import com.zallario.novel.R;
import com.zallario.ui.shape.layout.ShapeLinearLayout;
import com.cydetra.novel.reader.widget.BoldTextView;

public final class DialogListenFreeTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgVideoIcon;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llLookAd;

  @NonNull
  public final ShapeLinearLayout llOpenVip;

  @NonNull
  public final LinearLayout llReadBookRootView;

  @NonNull
  public final BoldTextView tvLookAd;

  @NonNull
  public final BoldTextView tvReadBookCacheSubtitle;

  /**
   * Private so instances come only from bind, which has already confirmed every argument is
   * non-null.
   */
  private DialogListenFreeTimeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgVideoIcon, @NonNull ImageView ivClose, @NonNull LinearLayout llLookAd,
      @NonNull ShapeLinearLayout llOpenVip, @NonNull LinearLayout llReadBookRootView,
      @NonNull BoldTextView tvLookAd, @NonNull BoldTextView tvReadBookCacheSubtitle) {
    this.rootView = rootView;
    this.imgVideoIcon = imgVideoIcon;
    this.ivClose = ivClose;
    this.llLookAd = llLookAd;
    this.llOpenVip = llOpenVip;
    this.llReadBookRootView = llReadBookRootView;
    this.tvLookAd = tvLookAd;
    this.tvReadBookCacheSubtitle = tvReadBookCacheSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListenFreeTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListenFreeTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching after inflation means bind
    // always receives the layout's own root rather than the parent that the inflater would return
    // with attachToRoot true.
    View root = inflater.inflate(R.layout.dialog_listen_free_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListenFreeTimeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.img_video_icon;
      ImageView imgVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoIcon == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_look_ad;
      LinearLayout llLookAd = ViewBindings.findChildViewById(rootView, id);
      if (llLookAd == null) {
        break missingId;
      }

      id = R.id.ll_open_vip;
      ShapeLinearLayout llOpenVip = ViewBindings.findChildViewById(rootView, id);
      if (llOpenVip == null) {
        break missingId;
      }

      // ll_read_book_root_view is looked up as a child, so it is a container inside the layout,
      // distinct from rootView.
      id = R.id.ll_read_book_root_view;
      LinearLayout llReadBookRootView = ViewBindings.findChildViewById(rootView, id);
      if (llReadBookRootView == null) {
        break missingId;
      }

      id = R.id.tv_look_ad;
      BoldTextView tvLookAd = ViewBindings.findChildViewById(rootView, id);
      if (tvLookAd == null) {
        break missingId;
      }

      id = R.id.tv_read_book_cache_subtitle;
      BoldTextView tvReadBookCacheSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReadBookCacheSubtitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; the cast assumes the inflated root is
      // a LinearLayout.
      return new DialogListenFreeTimeBinding((LinearLayout) rootView, imgVideoIcon, ivClose, llLookAd,
          llOpenVip, llReadBookRootView, tvLookAd, tvReadBookCacheSubtitle);
    }
    // If, say, img_video_icon was found but iv_close was not, id equals R.id.iv_close here and the
    // five later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
