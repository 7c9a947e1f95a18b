/*
 * View binding for the app_select_summary layout, holding a TextView and a MoverMarqueeTV inside a
 * ConstraintLayout root. inflate delegates to bind after inflating. bind resolves both children by
 * id in order and builds the binding only when each one is found.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class AppSelectSummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView incompatibleApkTips;

  @NonNull
  public final MoverMarqueeTV totalSelectedSize;

  private AppSelectSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView incompatibleApkTips, @NonNull MoverMarqueeTV totalSelectedSize) {
    this.rootView = rootView;
    this.incompatibleApkTips = incompatibleApkTips;
    this.totalSelectedSize = totalSelectedSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSelectSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSelectSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; attachment, if asked for, happens through
    // parent.addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.app_select_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSelectSummaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in order, so when both views are missing only incompatible_apk_tips is reported.
    missingId: {
      id = R.id.incompatible_apk_tips;
      TextView incompatibleApkTips = ViewBindings.findChildViewById(rootView, id);
      if (incompatibleApkTips == null) {
        break missingId;
      }

      id = R.id.total_selected_size;
      // findChildViewById is generic, so a view of another type under this id surfaces as a
      // ClassCastException rather than a null.
      MoverMarqueeTV totalSelectedSize = ViewBindings.findChildViewById(rootView, id);
      if (totalSelectedSize == null) {
        break missingId;
      }

      return new AppSelectSummaryBinding((ConstraintLayout) rootView, incompatibleApkTips,
          totalSelectedSize);
    }
    // getResourceName turns the stored id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
