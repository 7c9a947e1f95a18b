/*
 * Binds the report_footer_layout tree and exposes its one required child, the MaterialButton
 * transfer_complete_btn. The inflate overloads produce the tree and bind validates and wraps it,
 * so the button field is never null.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.motorola.cn.migrate.universal.R;

public final class ReportFooterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton transferCompleteBtn;

  private ReportFooterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton transferCompleteBtn) {
    this.rootView = rootView;
    this.transferCompleteBtn = transferCompleteBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportFooterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): there is no container, so the root gets no parent
    // layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportFooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the layout root comes back; parent only supplies
    // layout params until the manual add below.
    View root = inflater.inflate(R.layout.report_footer_layout, parent, false);
    if (attachToParent) {
      // This requires a non-null parent whenever attachToParent is true, or it throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportFooterLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.transfer_complete_btn;
    MaterialButton transferCompleteBtn = ViewBindings.findChildViewById(rootView, id);
    // When the button is absent, the message carries the resource name of transfer_complete_btn in
    // package:id/entry form.
    if (transferCompleteBtn == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout; any other type throws a ClassCastException here, after
    // the button check.
    return new ReportFooterLayoutBinding((ConstraintLayout) rootView, transferCompleteBtn);
  }
}
