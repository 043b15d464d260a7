/*
 * Binds the dialog_cover_full_screen layout to typed fields: a LinearLayout root holding a
 * ConstraintLayout container and a TouchImageView for the picture. Inflation goes from inflate to
 * bind, which looks up both children. bind builds the binding only when both are present and
 * throws otherwise.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;
import com.zallario.ui.imageview.TouchImageView;

public final class DialogCoverFullScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final TouchImageView ivPicture;

  private DialogCoverFullScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull TouchImageView ivPicture) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.ivPicture = ivPicture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCoverFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a standalone root; the view is neither given a parent's layout params
    // nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCoverFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_cover_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCoverFullScreenBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.cl_container;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.iv_picture;
      TouchImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      // Both lookups succeeded; the cast throws ClassCastException if the inflated root is not a
      // LinearLayout.
      return new DialogCoverFullScreenBinding((LinearLayout) rootView, clContainer, ivPicture);
    }
    // id holds whichever of the two ids was being looked up when the break fired; cl_container is
    // checked, and so reported, before iv_picture.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
