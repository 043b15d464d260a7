/*
 * Binds the report sheet through a table. bind looks up every id in IDS under the root and stores
 * the results in a View array, and the constructor copies that array into typed fields by
 * position. IDS, the array and the constructor indexes are one shared ordering. The reason rows,
 * the free-text box, the confirm button and the title are then reached through the public fields.
 */
package com.zallario.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zallario.novel.R;

/**
 * Typed handles to the views of dialog_bottom_comment_report (the report and feedback sheet). The
 * root is a LinearLayout; every child below must be present or bind throws, naming the first
 * missing id.
 */
public final class DialogBottomCommentReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etReasonOther;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llReasonApp;

  @NonNull
  public final LinearLayout llReasonApp2;

  @NonNull
  public final LinearLayout llReasonBook;

  @NonNull
  public final LinearLayout llReasonBookIntro;

  @NonNull
  public final LinearLayout llReasonChapterPreview;

  @NonNull
  public final LinearLayout llReasonComment;

  @NonNull
  public final LinearLayout llReasonCover;

  @NonNull
  public final LinearLayout llReasonGodComment;

  @NonNull
  public final LinearLayout llReasonIllustration;

  @NonNull
  public final LinearLayout llReasonPersonIntro;

  @NonNull
  public final LinearLayout llReasonRoleCard;

  @NonNull
  public final TextView tvBookReason;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvReason1;

  @NonNull
  public final TextView tvReason10;

  @NonNull
  public final TextView tvReason11;

  @NonNull
  public final TextView tvReason12;

  @NonNull
  public final TextView tvReason13;

  @NonNull
  public final TextView tvReason14;

  @NonNull
  public final TextView tvReason15;

  @NonNull
  public final TextView tvReason16;

  @NonNull
  public final TextView tvReason17;

  @NonNull
  public final TextView tvReason18;

  @NonNull
  public final TextView tvReason19;

  @NonNull
  public final TextView tvReason2;

  @NonNull
  public final TextView tvReason20;

  @NonNull
  public final TextView tvReason21;

  @NonNull
  public final TextView tvReason22;

  @NonNull
  public final TextView tvReason23;

  @NonNull
  public final TextView tvReason24;

  @NonNull
  public final TextView tvReason25;

  @NonNull
  public final TextView tvReason26;

  @NonNull
  public final TextView tvReason27;

  @NonNull
  public final TextView tvReason28;

  @NonNull
  public final TextView tvReason29;

  @NonNull
  public final TextView tvReason3;

  @NonNull
  public final TextView tvReason30;

  @NonNull
  public final TextView tvReason31;

  @NonNull
  public final TextView tvReason32;

  @NonNull
  public final TextView tvReason33;

  @NonNull
  public final TextView tvReason4;

  @NonNull
  public final TextView tvReason5;

  @NonNull
  public final TextView tvReason6;

  @NonNull
  public final TextView tvReason7;

  @NonNull
  public final TextView tvReason8;

  @NonNull
  public final TextView tvReason9;

  @NonNull
  public final TextView tvServiceQq;

  @NonNull
  public final TextView tvTitle;

  /**
   * views[i] is the view found for IDS[i]. IDS is sorted as text, so tv_reason_10 through
   * tv_reason_19 come before tv_reason_2. That puts tvReason1 at index 15, tvReason10 at 16 and
   * tvReason2 at 26. Inserting an id shifts every later index, so IDS and these assignments must
   * change together.
   */
  private DialogBottomCommentReportBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    // Index 0 is cast to EditText, so a view of another type under et_reason_other makes this
    // constructor throw ClassCastException.
    this.etReasonOther = (EditText) views[0];
    this.ivClose = (ImageView) views[1];
    this.llReasonApp = (LinearLayout) views[2];
    this.llReasonApp2 = (LinearLayout) views[3];
    this.llReasonBook = (LinearLayout) views[4];
    this.llReasonBookIntro = (LinearLayout) views[5];
    this.llReasonChapterPreview = (LinearLayout) views[6];
    this.llReasonComment = (LinearLayout) views[7];
    this.llReasonCover = (LinearLayout) views[8];
    this.llReasonGodComment = (LinearLayout) views[9];
    this.llReasonIllustration = (LinearLayout) views[10];
    this.llReasonPersonIntro = (LinearLayout) views[11];
    this.llReasonRoleCard = (LinearLayout) views[12];
    this.tvBookReason = (TextView) views[13];
    this.tvConfirm = (TextView) views[14];
    // The numbered fields follow the text order of IDS, not numeric order, so neighbouring indexes
    // do not hold neighbouring reason numbers.
    this.tvReason1 = (TextView) views[15];
    this.tvReason10 = (TextView) views[16];
    this.tvReason11 = (TextView) views[17];
    this.tvReason12 = (TextView) views[18];
    this.tvReason13 = (TextView) views[19];
    this.tvReason14 = (TextView) views[20];
    this.tvReason15 = (TextView) views[21];
    this.tvReason16 = (TextView) views[22];
    this.tvReason17 = (TextView) views[23];
    this.tvReason18 = (TextView) views[24];
    this.tvReason19 = (TextView) views[25];
    this.tvReason2 = (TextView) views[26];
    this.tvReason20 = (TextView) views[27];
    this.tvReason21 = (TextView) views[28];
    this.tvReason22 = (TextView) views[29];
    this.tvReason23 = (TextView) views[30];
    this.tvReason24 = (TextView) views[31];
    this.tvReason25 = (TextView) views[32];
    this.tvReason26 = (TextView) views[33];
    this.tvReason27 = (TextView) views[34];
    this.tvReason28 = (TextView) views[35];
    this.tvReason29 = (TextView) views[36];
    this.tvReason3 = (TextView) views[37];
    this.tvReason30 = (TextView) views[38];
    this.tvReason31 = (TextView) views[39];
    this.tvReason32 = (TextView) views[40];
    this.tvReason33 = (TextView) views[41];
    this.tvReason4 = (TextView) views[42];
    this.tvReason5 = (TextView) views[43];
    this.tvReason6 = (TextView) views[44];
    this.tvReason7 = (TextView) views[45];
    this.tvReason8 = (TextView) views[46];
    this.tvReason9 = (TextView) views[47];
    this.tvServiceQq = (TextView) views[48];
    // Index 49 is the last slot and matches the 50 entries of IDS.
    this.tvTitle = (TextView) views[49];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomCommentReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomCommentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. The attach, if asked for, is the addView
    // below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bottom_comment_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** The ids in field order; bind looks each one up under the root. */
  private static final int[] IDS = {
      R.id.et_reason_other,
      R.id.iv_close,
      R.id.ll_reason_app,
      R.id.ll_reason_app2,
      R.id.ll_reason_book,
      R.id.ll_reason_book_intro,
      R.id.ll_reason_chapter_preview,
      R.id.ll_reason_comment,
      R.id.ll_reason_cover,
      R.id.ll_reason_god_comment,
      R.id.ll_reason_illustration,
      R.id.ll_reason_person_intro,
      R.id.ll_reason_role_card,
      R.id.tv_book_reason,
      R.id.tv_confirm,
      R.id.tv_reason_1,
      R.id.tv_reason_10,
      R.id.tv_reason_11,
      R.id.tv_reason_12,
      R.id.tv_reason_13,
      R.id.tv_reason_14,
      R.id.tv_reason_15,
      R.id.tv_reason_16,
      R.id.tv_reason_17,
      R.id.tv_reason_18,
      R.id.tv_reason_19,
      R.id.tv_reason_2,
      R.id.tv_reason_20,
      R.id.tv_reason_21,
      R.id.tv_reason_22,
      R.id.tv_reason_23,
      R.id.tv_reason_24,
      R.id.tv_reason_25,
      R.id.tv_reason_26,
      R.id.tv_reason_27,
      R.id.tv_reason_28,
      R.id.tv_reason_29,
      R.id.tv_reason_3,
      R.id.tv_reason_30,
      R.id.tv_reason_31,
      R.id.tv_reason_32,
      R.id.tv_reason_33,
      R.id.tv_reason_4,
      R.id.tv_reason_5,
      R.id.tv_reason_6,
      R.id.tv_reason_7,
      R.id.tv_reason_8,
      R.id.tv_reason_9,
      R.id.tv_service_qq,
      R.id.tv_title,
  };

  @NonNull
  public static DialogBottomCommentReportBinding bind(@NonNull View rootView) {
    // Sized from IDS, so the array has 50 slots in IDS order.
    View[] views = new View[IDS.length];
    // Stops at the first id with no match, so later ids are never searched. If tv_reason_2 alone
    // were absent, slots 0 to 25 would be filled and the message would name tv_reason_2.
    for (int i = 0; i < IDS.length; i++) {
      // findChildViewById looks below rootView, not at rootView itself.
      views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(IDS[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Reached only when all 50 lookups succeed. The LinearLayout cast throws ClassCastException
    // for any other root type.
    return new DialogBottomCommentReportBinding((LinearLayout) rootView, views);
  }
}
