/*
 * Binds the receiving_report_layout tree, whose single required child is the RecyclerView
 * report_list. The inflate overloads build the tree and then delegate to bind, which fails at once
 * if that view is absent.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class ReceivingReportLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView reportList;

  private ReceivingReportLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView reportList) {
    this.rootView = rootView;
    this.reportList = reportList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivingReportLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivingReportLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root is returned; attaching to parent, which must
    // then be non-null, is done by hand below.
    View root = inflater.inflate(R.layout.receiving_report_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceivingReportLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.report_list;
    RecyclerView reportList = ViewBindings.findChildViewById(rootView, id);
    // With only one required view there is no labelled block; getResourceName names report_list
    // directly in the error.
    if (reportList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast runs only after the list is found, so a differently typed root throws a
    // ClassCastException rather than the missing-view error.
    return new ReceivingReportLayoutBinding((ConstraintLayout) rootView, reportList);
  }
}
