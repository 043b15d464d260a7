/*
 * Binds the views of the dialog_bottom_gender_select layout to typed fields: the close icon, the
 * two choice buttons and the two text lines. Callers reach them without repeated lookups. Either
 * inflate overload builds the view tree and hands it to bind. A caller that already holds the
 * inflated root can call bind directly. bind resolves each child by id and passes them all to the
 * private constructor, so an instance only ever holds references that were found at bind time.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;
import com.zallario.ui.shape.view.ShapeTextView;
import com.cydetra.novel.reader.widget.BoldTextView;

public final class DialogBottomGenderSelectBinding implements ViewBinding {
  /**
   * Kept private and typed as RelativeLayout; the cast in bind requires the layout's root to be
   * exactly that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ShapeTextView tvBoy;

  @NonNull
  public final BoldTextView tvDes;

  @NonNull
  public final ShapeTextView tvGirl;

  @NonNull
  public final BoldTextView tvTitle;

  private DialogBottomGenderSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivClose, @NonNull ShapeTextView tvBoy, @NonNull BoldTextView tvDes,
      @NonNull ShapeTextView tvGirl, @NonNull BoldTextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.tvBoy = tvBoy;
    this.tvDes = tvDes;
    this.tvGirl = tvGirl;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomGenderSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout params and the view is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomGenderSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from it without
    // attaching; attaching happens separately below, and a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_bottom_gender_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomGenderSelectBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_boy;
      ShapeTextView tvBoy = ViewBindings.findChildViewById(rootView, id);
      if (tvBoy == null) {
        break missingId;
      }

      id = R.id.tv_des;
      BoldTextView tvDes = ViewBindings.findChildViewById(rootView, id);
      if (tvDes == null) {
        break missingId;
      }

      id = R.id.tv_girl;
      ShapeTextView tvGirl = ViewBindings.findChildViewById(rootView, id);
      if (tvGirl == null) {
        break missingId;
      }

      id = R.id.tv_title;
      BoldTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogBottomGenderSelectBinding((RelativeLayout) rootView, ivClose, tvBoy, tvDes,
          tvGirl, tvTitle);
    }
    // Reached only through a break, when id still holds the lookup that failed; for example, if
    // tv_des is absent, id equals R.id.tv_des and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
