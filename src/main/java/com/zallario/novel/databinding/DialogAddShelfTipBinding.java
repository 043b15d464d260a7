/*
 * Binds the dialog_add_shelf_tip layout, a LinearLayout root holding a close image and three bold
 * text views, to typed fields. Either inflate overload inflates the layout and passes the root to
 * bind. bind can also be called on a view that is already inflated. It resolves each child by id
 * and builds the binding, which then holds only these final references.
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
import com.cydetra.novel.reader.widget.BoldTextView;

public final class DialogAddShelfTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final BoldTextView tvAddShelf;

  @NonNull
  public final BoldTextView tvNotAdd;

  @NonNull
  public final BoldTextView tvSixMessage;

  /**
   * Private, so instances come from bind, which passes a view here only after its lookup returned
   * non-null.
   */
  private DialogAddShelfTipBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull BoldTextView tvAddShelf, @NonNull BoldTextView tvNotAdd,
      @NonNull BoldTextView tvSixMessage) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.tvAddShelf = tvAddShelf;
    this.tvNotAdd = tvNotAdd;
    this.tvSixMessage = tvSixMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddShelfTipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is not attached and gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddShelfTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, so the parent only supplies layout params here. If
    // attachToParent is true with a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_add_shelf_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddShelfTipBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out and is reported by its resource name.
    int id;
    // Lookups run in this order, and id keeps the last id tried. If tv_add_shelf is absent, id
    // still equals R.id.tv_add_shelf at the break, so the message names it.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_add_shelf;
      BoldTextView tvAddShelf = ViewBindings.findChildViewById(rootView, id);
      if (tvAddShelf == null) {
        break missingId;
      }

      id = R.id.tv_not_add;
      BoldTextView tvNotAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvNotAdd == null) {
        break missingId;
      }

      id = R.id.tv_six_message;
      BoldTextView tvSixMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSixMessage == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root; any other root type throws ClassCastException here.
      return new DialogAddShelfTipBinding((LinearLayout) rootView, ivClose, tvAddShelf, tvNotAdd,
          tvSixMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
