/*
 * Binds the dialog_bottom_book_cover_synopsis layout, whose root is a SmartDragLayout, to typed
 * fields covering its card, images, video views, scroll area, tags, texts and read button. The
 * inflate overloads inflate the layout and pass the root to bind, which can also be called on an
 * already inflated view. bind resolves children by id in a fixed order and then calls the private
 * constructor. The root is reachable both through getRoot and through the smartDragView field,
 * which hold the same object. The binding keeps no state beyond these final view references.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;
import com.zallario.ui.shape.view.ShapeTextView;
import com.zallario.ui.tagflow.TagFlowLayout;
import com.zalroro.common.widget.SmartDragLayout;
import com.cydetra.novel.reader.widget.BoldTextView;
import com.cydetra.novel.reader.widget.VideoContainer;
import com.cydetra.novel.reader.widget.VideoCoverControlView;

public final class DialogBottomBookCoverSynopsisBinding implements ViewBinding {
  @NonNull
  private final SmartDragLayout rootView;

  @NonNull
  public final ConstraintLayout cardContent;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivPicture;

  @NonNull
  public final VideoCoverControlView prepareView;

  @NonNull
  public final RelativeLayout rlRootContent;

  @NonNull
  public final NestedScrollView scContent;

  /**
   * Not a child lookup: bind fills this by casting the root view, so it is the same instance
   * getRoot returns.
   */
  @NonNull
  public final SmartDragLayout smartDragView;

  @NonNull
  public final TagFlowLayout tflTags;

  @NonNull
  public final BoldTextView tvBookCoverTitle;

  @NonNull
  public final BoldTextView tvContent;

  @NonNull
  public final BoldTextView tvContent1;

  @NonNull
  public final ShapeTextView tvReadBook;

  @NonNull
  public final VideoContainer videoContainer;

  /**
   * Private, so bind is the one caller, and it passes every argument only after its lookup or cast
   * succeeded.
   */
  private DialogBottomBookCoverSynopsisBinding(@NonNull SmartDragLayout rootView,
      @NonNull ConstraintLayout cardContent, @NonNull ImageView ivClose,
      @NonNull ImageView ivPicture, @NonNull VideoCoverControlView prepareView,
      @NonNull RelativeLayout rlRootContent, @NonNull NestedScrollView scContent,
      @NonNull SmartDragLayout smartDragView, @NonNull TagFlowLayout tflTags,
      @NonNull BoldTextView tvBookCoverTitle, @NonNull BoldTextView tvContent,
      @NonNull BoldTextView tvContent1, @NonNull ShapeTextView tvReadBook,
      @NonNull VideoContainer videoContainer) {
    this.rootView = rootView;
    this.cardContent = cardContent;
    this.ivClose = ivClose;
    this.ivPicture = ivPicture;
    this.prepareView = prepareView;
    this.rlRootContent = rlRootContent;
    this.scContent = scContent;
    this.smartDragView = smartDragView;
    this.tflTags = tflTags;
    this.tvBookCoverTitle = tvBookCoverTitle;
    this.tvContent = tvContent;
    this.tvContent1 = tvContent1;
    this.tvReadBook = tvReadBook;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public SmartDragLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomBookCoverSynopsisBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomBookCoverSynopsisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, so the parent only supplies layout params here.
    // Passing attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_bottom_book_cover_synopsis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomBookCoverSynopsisBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out and is reported by its resource name.
    int id;
    // Children are searched in the order written, and at a break id equals the first missing
    // child's id. If prepare_view is missing, card_content, iv_close and iv_picture have already
    // been found, and the exception names prepare_view.
    missingId: {
      id = R.id.card_content;
      ConstraintLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_picture;
      ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.prepare_view;
      VideoCoverControlView prepareView = ViewBindings.findChildViewById(rootView, id);
      if (prepareView == null) {
        break missingId;
      }

      id = R.id.rl_root_content;
      RelativeLayout rlRootContent = ViewBindings.findChildViewById(rootView, id);
      if (rlRootContent == null) {
        break missingId;
      }

      id = R.id.sc_content;
      NestedScrollView scContent = ViewBindings.findChildViewById(rootView, id);
      if (scContent == null) {
        break missingId;
      }

      // Taken from the root instead of a child lookup, so it cannot be reported missing. A root of
      // another type throws ClassCastException here, after the first six lookups and before the
      // rest run.
      SmartDragLayout smartDragView = (SmartDragLayout) rootView;

      id = R.id.tfl_tags;
      TagFlowLayout tflTags = ViewBindings.findChildViewById(rootView, id);
      if (tflTags == null) {
        break missingId;
      }

      id = R.id.tv_book_cover_title;
      BoldTextView tvBookCoverTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBookCoverTitle == null) {
        break missingId;
      }

      id = R.id.tv_content;
      BoldTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_content1;
      BoldTextView tvContent1 = ViewBindings.findChildViewById(rootView, id);
      if (tvContent1 == null) {
        break missingId;
      }

      id = R.id.tv_read_book;
      ShapeTextView tvReadBook = ViewBindings.findChildViewById(rootView, id);
      if (tvReadBook == null) {
        break missingId;
      }

      id = R.id.video_container;
      VideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // This cast repeats the one already made for smartDragView, so rootView and smartDragView
      // are passed as the same object.
      return new DialogBottomBookCoverSynopsisBinding((SmartDragLayout) rootView, cardContent,
          ivClose, ivPicture, prepareView, rlRootContent, scContent, smartDragView, tflTags,
          tvBookCoverTitle, tvContent, tvContent1, tvReadBook, videoContainer);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // the missing child by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
