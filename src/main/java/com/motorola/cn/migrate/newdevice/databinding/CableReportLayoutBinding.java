/*
 * Wraps the cable_report_layout layout, a FrameLayout root with one RecyclerView. Callers inflate
 * it through either overload or pass an existing root to bind. bind resolves report_list and
 * either builds the binding or throws an exception naming the id. The binding holds only those two
 * references, both fixed at bind time.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

/**
 * Binds cable_report_layout: the list of the categories a cable import restored.
 */
public final class CableReportLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * No adapter is set here, so the code that shows the report must attach one.
   */
  @NonNull
  public final RecyclerView reportList;

  private CableReportLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView reportList) {
    this.rootView = rootView;
    this.reportList = reportList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CableReportLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: no parent and no attach, so the caller inserts getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CableReportLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand only when attachToParent is true, which then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.cable_report_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CableReportLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.report_list;
      // findChildViewById returns null when report_list is not in the tree under rootView, and
      // that null is what sends control out of the labelled block.
      RecyclerView reportList = ViewBindings.findChildViewById(rootView, id);
      if (reportList == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws ClassCastException.
      return new CableReportLayoutBinding((FrameLayout) rootView, reportList);
    }
    // Only a missing report_list can lead here, since it is the one lookup that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name from getResourceName rather than the raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
