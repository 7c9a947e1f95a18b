/*
 * Wraps the cable_report_header layout, keeping only its LinearLayout root so it can be placed
 * above a list. The inflate overloads inflate it detached, attach it only on request, and then
 * call bind. bind null-checks the root and casts it; there are no child lookups.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motorola.cn.migrate.newdevice.R;

/**
 * View binding for the cable_report_header layout, added above the cable report list. Its caller
 * reads only the root.
 */
public final class CableReportHeaderBinding implements ViewBinding {
  /**
   * The only state: set once in the constructor and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  private CableReportHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CableReportHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the header comes back detached and the list code must insert
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CableReportHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true parent must be non-null, otherwise addView throws.
    View root = inflater.inflate(R.layout.cable_report_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CableReportHeaderBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, and getRoot would then
    // return null despite its non-null annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new CableReportHeaderBinding((LinearLayout) rootView);
  }
}
