/*
 * Binds the sending_report_layout tree, whose only required child is the RecyclerView report_list.
 * Each inflate overload builds the tree and hands it to bind, which throws at once if the list is
 * absent.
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

public final class SendingReportLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView reportList;

  private SendingReportLayoutBinding(@NonNull ConstraintLayout rootView,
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
  public static SendingReportLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendingReportLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned; if attachToParent is true, parent
    // must be non-null for the add below.
    View root = inflater.inflate(R.layout.sending_report_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendingReportLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.report_list;
    RecyclerView reportList = ViewBindings.findChildViewById(rootView, id);
    // A single required view needs no labelled block; the error names report_list through
    // getResourceName.
    if (reportList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast only after the list is found, so a root that is not a ConstraintLayout
    // throws a ClassCastException instead.
    return new SendingReportLayoutBinding((ConstraintLayout) rootView, reportList);
  }
}
