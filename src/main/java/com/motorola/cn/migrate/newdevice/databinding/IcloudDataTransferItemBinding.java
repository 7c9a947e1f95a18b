/*
 * Gives typed access to the six children of an iCloud data-transfer row: an icon, a title, a
 * summary, a state container, a progress indicator and a completion image. Callers get an instance
 * from inflate, which inflates the row layout and calls bind, or from bind on an existing row.
 * bind looks up each child in declaration order and stops at the first one absent. The progress
 * indicator and the completion image are both required, so a returned binding always holds both.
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

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.motorola.cn.migrate.newdevice.R;

public final class IcloudDataTransferItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icloudTransferComplete;

  @NonNull
  public final CircularProgressIndicator icloudTransferInProgress;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final FrameLayout itemTransferStateWidget;

  @NonNull
  public final TextView summary;

  /**
   * Private so that every instance comes from bind, which has already checked that each argument
   * is non-null.
   */
  private IcloudDataTransferItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icloudTransferComplete,
      @NonNull CircularProgressIndicator icloudTransferInProgress, @NonNull ImageView itemIcon,
      @NonNull TextView itemTitle, @NonNull FrameLayout itemTransferStateWidget,
      @NonNull TextView summary) {
    this.rootView = rootView;
    this.icloudTransferComplete = icloudTransferComplete;
    this.icloudTransferInProgress = icloudTransferInProgress;
    this.itemIcon = itemIcon;
    this.itemTitle = itemTitle;
    this.itemTransferStateWidget = itemTransferStateWidget;
    this.summary = summary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IcloudDataTransferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that the row, not the parent, reaches bind; LayoutInflater would
   * return the parent if asked to attach. The parent, when given, still shapes the row's layout
   * params. It must be non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static IcloudDataTransferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icloud_data_transfer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IcloudDataTransferItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The lookups start with icloud_transfer_complete and end with summary. If, say, both
    // item_title and summary are missing, only item_title is named in the exception, because the
    // block is left at the first failure.
    missingId: {
      id = R.id.icloud_transfer_complete;
      ImageView icloudTransferComplete = ViewBindings.findChildViewById(rootView, id);
      if (icloudTransferComplete == null) {
        break missingId;
      }

      id = R.id.icloud_transfer_in_progress;
      CircularProgressIndicator icloudTransferInProgress = ViewBindings.findChildViewById(rootView, id);
      if (icloudTransferInProgress == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.item_transfer_state_widget;
      FrameLayout itemTransferStateWidget = ViewBindings.findChildViewById(rootView, id);
      if (itemTransferStateWidget == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new IcloudDataTransferItemBinding((ConstraintLayout) rootView,
          icloudTransferComplete, icloudTransferInProgress, itemIcon, itemTitle,
          itemTransferStateWidget, summary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
