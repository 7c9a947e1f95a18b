/*
 * Wraps the cable_connecting_dialog layout, keeping just its LinearLayout root for use as dialog
 * content. The inflate overloads inflate the layout detached and end in bind. bind does no child
 * lookups, only a null check and a cast.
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
 * View binding for the cable_connecting_dialog layout, the body of the dialog shown while the iPhone
 * pairs. Its caller reads only the root.
 */
public final class CableConnectingDialogBinding implements ViewBinding {
  /**
   * The only state: set once in the constructor and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  private CableConnectingDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CableConnectingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and does not attach, so no parent's layout params are applied and the
    // dialog code must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CableConnectingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true parent must be non-null, otherwise addView throws.
    View root = inflater.inflate(R.layout.cable_connecting_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CableConnectingDialogBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, and getRoot would then
    // return null despite its non-null annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new CableConnectingDialogBinding((LinearLayout) rootView);
  }
}
