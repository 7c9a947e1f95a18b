/*
 * View binding for the activity_breakpoint_resume_info layout: it holds typed references to an
 * icon and two text views under a ConstraintLayout root. Both inflate overloads inflate the layout
 * without attaching it, optionally add the root to the parent, and then hand the root to bind.
 * bind looks up each required child by id and throws if one is absent.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.olddevice.R;

public final class ActivityBreakpointResumeInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView infoIcon;

  @NonNull
  public final MaterialTextView notes;

  @NonNull
  public final MaterialTextView subtitle;

  private ActivityBreakpointResumeInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView infoIcon, @NonNull MaterialTextView notes,
      @NonNull MaterialTextView subtitle) {
    this.rootView = rootView;
    this.infoIcon = infoIcon;
    this.notes = notes;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBreakpointResumeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBreakpointResumeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps root as the
    // layout's own view, which bind needs. When attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.activity_breakpoint_resume_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBreakpointResumeInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so breaking out of the labeled block leaves id
    // naming the first missing view, which is reported below.
    missingId: {
      id = R.id.info_icon;
      ShapeableImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.notes;
      MaterialTextView notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.subtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new ActivityBreakpointResumeInfoBinding((ConstraintLayout) rootView, infoIcon, notes,
          subtitle);
    }
    // For example, if only notes is absent, the message names the notes resource and not info_icon
    // or subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
