/*
 * Binds the report_item_layout tree and exposes its five required children: two ImageViews, two
 * TextViews and a FrameLayout. Both inflate overloads delegate to bind, which checks every child
 * by id before building the instance, so callers can use all fields without null checks.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class ReportItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView categoryHeadIcon;

  @NonNull
  public final ImageView categoryTailIcon;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final TextView failedReason;

  @NonNull
  public final FrameLayout gotoDetailsClickArea;

  /**
   * Private, so bind is the only caller, and it calls only when all five views exist.
   */
  private ReportItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView categoryHeadIcon, @NonNull ImageView categoryTailIcon,
      @NonNull TextView categoryTitle, @NonNull TextView failedReason,
      @NonNull FrameLayout gotoDetailsClickArea) {
    this.rootView = rootView;
    this.categoryHeadIcon = categoryHeadIcon;
    this.categoryTailIcon = categoryTailIcon;
    this.categoryTitle = categoryTitle;
    this.failedReason = failedReason;
    this.gotoDetailsClickArea = gotoDetailsClickArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrowed to ConstraintLayout, the type that bind casts the root to.
    return rootView;
  }

  @NonNull
  public static ReportItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent layout params, and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the item's root, not parent; parent, if
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.report_item_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise it throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportItemLayoutBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that is missing.
    int id;
    // The lookup order is category_head_icon, category_tail_icon, category_title, failed_reason,
    // goto_details_click_area. For example, if failed_reason is missing, id is R.id.failed_reason
    // at the break, the three views already found are dropped, and goto_details_click_area is
    // never looked up.
    missingId: {
      id = R.id.category_head_icon;
      ImageView categoryHeadIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryHeadIcon == null) {
        break missingId;
      }

      id = R.id.category_tail_icon;
      ImageView categoryTailIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryTailIcon == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.failed_reason;
      TextView failedReason = ViewBindings.findChildViewById(rootView, id);
      if (failedReason == null) {
        break missingId;
      }

      id = R.id.goto_details_click_area;
      FrameLayout gotoDetailsClickArea = ViewBindings.findChildViewById(rootView, id);
      if (gotoDetailsClickArea == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs last, so a wrong root type shows up as a
      // ClassCastException only after all views are found.
      return new ReportItemLayoutBinding((ConstraintLayout) rootView, categoryHeadIcon,
          categoryTailIcon, categoryTitle, failedReason, gotoDetailsClickArea);
    }
    // Reached only via a break, with id still naming the missing view; the message uses its
    // package:id/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
