/*
 * Holds references to the three named child views of an inflated failed-media row. inflate loads
 * the layout and hands its root to bind, which finds each child, and the private constructor
 * stores them. A row missing any of the three ids makes bind throw instead of returning, so each
 * field of a returned binding points at a real view.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

public final class FailedMediaItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mediaIcon;

  @NonNull
  public final TextView mediaPath;

  @NonNull
  public final FrameLayout mediaTailIcon;

  private FailedMediaItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView mediaIcon,
      @NonNull TextView mediaPath, @NonNull FrameLayout mediaTailIcon) {
    this.rootView = rootView;
    this.mediaIcon = mediaIcon;
    this.mediaPath = mediaPath;
    this.mediaTailIcon = mediaTailIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FailedMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FailedMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the row itself, not the parent. Attaching
    // happens afterwards, by hand, and needs a non-null parent.
    View root = inflater.inflate(R.layout.failed_media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FailedMediaItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Checks run in field order, media_icon first, so only the first missing id is ever reported
    // even if several are absent.
    missingId: {
      id = R.id.media_icon;
      ImageView mediaIcon = ViewBindings.findChildViewById(rootView, id);
      if (mediaIcon == null) {
        break missingId;
      }

      id = R.id.media_path;
      TextView mediaPath = ViewBindings.findChildViewById(rootView, id);
      if (mediaPath == null) {
        break missingId;
      }

      id = R.id.media_tail_icon;
      FrameLayout mediaTailIcon = ViewBindings.findChildViewById(rootView, id);
      if (mediaTailIcon == null) {
        break missingId;
      }

      return new FailedMediaItemBinding((ConstraintLayout) rootView, mediaIcon, mediaPath,
          mediaTailIcon);
    }
    // For example, a layout with media_icon but no media_path leaves id set to media_path, and
    // that name goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
