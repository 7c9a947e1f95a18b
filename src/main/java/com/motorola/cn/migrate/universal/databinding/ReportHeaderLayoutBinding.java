/*
 * Binds the report_header_layout tree, whose root is a LinearLayout, and exposes five required
 * children: four MoverMarqueeTV views and one ImageView. The inflate overloads produce the tree
 * and pass it to bind. Bind checks each child by id in turn and builds the binding only once all
 * five are found, so a returned instance never holds a null field.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class ReportHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MoverMarqueeTV checkDataDesc;

  @NonNull
  public final MoverMarqueeTV checkDataTitle;

  @NonNull
  public final MoverMarqueeTV headerTitle;

  @NonNull
  public final ImageView reportHeaderImg;

  @NonNull
  public final MoverMarqueeTV totalAmount;

  /**
   * Private so that instances come only from bind, after every child has been checked.
   */
  private ReportHeaderLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MoverMarqueeTV checkDataDesc, @NonNull MoverMarqueeTV checkDataTitle,
      @NonNull MoverMarqueeTV headerTitle, @NonNull ImageView reportHeaderImg,
      @NonNull MoverMarqueeTV totalAmount) {
    this.rootView = rootView;
    this.checkDataDesc = checkDataDesc;
    this.checkDataTitle = checkDataTitle;
    this.headerTitle = headerTitle;
    this.reportHeaderImg = reportHeaderImg;
    this.totalAmount = totalAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the header's own root is returned; a non-null parent only lends
    // layout params before the manual add.
    View root = inflater.inflate(R.layout.report_header_layout, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportHeaderLayoutBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that is missing.
    int id;
    // The order is check_data_desc, check_data_title, header_title, report_header_img,
    // total_amount. For example, if header_title and total_amount are both missing, the block
    // breaks at header_title, so only header_title is named and total_amount is never looked up.
    missingId: {
      id = R.id.check_data_desc;
      MoverMarqueeTV checkDataDesc = ViewBindings.findChildViewById(rootView, id);
      if (checkDataDesc == null) {
        break missingId;
      }

      id = R.id.check_data_title;
      MoverMarqueeTV checkDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkDataTitle == null) {
        break missingId;
      }

      id = R.id.header_title;
      MoverMarqueeTV headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.report_header_img;
      ImageView reportHeaderImg = ViewBindings.findChildViewById(rootView, id);
      if (reportHeaderImg == null) {
        break missingId;
      }

      id = R.id.total_amount;
      MoverMarqueeTV totalAmount = ViewBindings.findChildViewById(rootView, id);
      if (totalAmount == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed; a root that is not a LinearLayout throws a
      // ClassCastException here.
      return new ReportHeaderLayoutBinding((LinearLayout) rootView, checkDataDesc, checkDataTitle,
          headerTitle, reportHeaderImg, totalAmount);
    }
    // The numeric id left by the break is turned into a package:id/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
