/*
 * Inflation follows the same path as the other bindings: inflate makes the layout unattached, adds
 * it to parent on request and calls bind, which only wraps the root. getRoot therefore returns the
 * inflated FrameLayout itself, the one view a caller can reach through this binding.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motorola.cn.migrate.universal.R;

/**
 * View binding for the activity_data_details layout. The root is the frag_container FrameLayout
 * that the details fragment is placed in; its caller reads only the root.
 */
public final class ActivityDataDetailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityDataDetailsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true parent must be non-null, otherwise addView throws.
    View root = inflater.inflate(R.layout.activity_data_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataDetailsBinding bind(@NonNull View rootView) {
    // Rejects null explicitly, since @NonNull alone does not stop a Java caller from passing it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the layout's root is not a FrameLayout.
    return new ActivityDataDetailsBinding((FrameLayout) rootView);
  }
}
