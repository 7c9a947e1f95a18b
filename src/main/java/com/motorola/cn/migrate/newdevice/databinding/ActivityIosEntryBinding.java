/*
 * Wraps an inflated activity_ios_entry layout with nothing but its LinearLayout root. Both inflate
 * overloads end in bind, which only null-checks and casts the root, so no child lookup can fail
 * here.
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
 * View binding for the activity_ios_entry layout. IosEntryActivity reads only the root, so no child
 * view is looked up.
 */
public final class ActivityIosEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityIosEntryBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIosEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and never attaches, so the caller must place getRoot() into its own
    // view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIosEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true parent must be non-null, otherwise addView throws.
    View root = inflater.inflate(R.layout.activity_ios_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIosEntryBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, and getRoot would then
    // return null despite its non-null annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new ActivityIosEntryBinding((LinearLayout) rootView);
  }
}
