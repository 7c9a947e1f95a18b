/*
 * Holds typed references to the views of the restore_progress_layout layout under a
 * ConstraintLayout root: a header text, a progress box and a time box each with title and summary
 * text, a circular progress bar with its container, and an animation view. Callers inflate the
 * layout or hand an existing view to bind; both paths end in bind, which resolves all ten children
 * in a fixed order. Every lookup that fails stops binding with a NullPointerException naming the
 * missing ID, so a returned binding always has every field set.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.newdevice.R;
import com.motorola.cn.migrate.universal.widgets.CircleProgressBar;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;

public final class RestoreProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerDesc;

  @NonNull
  public final ConstraintLayout progressBox;

  @NonNull
  public final TextView progressSummary;

  @NonNull
  public final MaterialTextView progressTitle;

  @NonNull
  public final ConstraintLayout timeBox;

  @NonNull
  public final TextView timeSummary;

  @NonNull
  public final MaterialTextView timeTitle;

  @NonNull
  public final CircleProgressBar totalProgress;

  @NonNull
  public final FrameLayout totalProgressContainer;

  @NonNull
  public final ColorAdaptiveAnimView transferAnimation;

  /**
   * Private; bind is the only caller and passes only views it has found.
   */
  private RestoreProgressLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerDesc, @NonNull ConstraintLayout progressBox,
      @NonNull TextView progressSummary, @NonNull MaterialTextView progressTitle,
      @NonNull ConstraintLayout timeBox, @NonNull TextView timeSummary,
      @NonNull MaterialTextView timeTitle, @NonNull CircleProgressBar totalProgress,
      @NonNull FrameLayout totalProgressContainer,
      @NonNull ColorAdaptiveAnimView transferAnimation) {
    this.rootView = rootView;
    this.headerDesc = headerDesc;
    this.progressBox = progressBox;
    this.progressSummary = progressSummary;
    this.progressTitle = progressTitle;
    this.timeBox = timeBox;
    this.timeSummary = timeSummary;
    this.timeTitle = timeTitle;
    this.totalProgress = totalProgress;
    this.totalProgressContainer = totalProgressContainer;
    this.transferAnimation = transferAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RestoreProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RestoreProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true, then adds the root with
    // addView; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.restore_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first lookup that returns null ends the labelled block and the rest are skipped. Example:
   * if header_desc through time_title are all present but total_progress is absent, id holds
   * R.id.total_progress and the message ends with that name, while total_progress_container and
   * transfer_animation are not searched.
   */
  @NonNull
  public static RestoreProgressLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.header_desc;
      TextView headerDesc = ViewBindings.findChildViewById(rootView, id);
      if (headerDesc == null) {
        break missingId;
      }

      id = R.id.progress_box;
      ConstraintLayout progressBox = ViewBindings.findChildViewById(rootView, id);
      if (progressBox == null) {
        break missingId;
      }

      id = R.id.progress_summary;
      TextView progressSummary = ViewBindings.findChildViewById(rootView, id);
      if (progressSummary == null) {
        break missingId;
      }

      id = R.id.progress_title;
      MaterialTextView progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      id = R.id.time_box;
      ConstraintLayout timeBox = ViewBindings.findChildViewById(rootView, id);
      if (timeBox == null) {
        break missingId;
      }

      id = R.id.time_summary;
      TextView timeSummary = ViewBindings.findChildViewById(rootView, id);
      if (timeSummary == null) {
        break missingId;
      }

      id = R.id.time_title;
      MaterialTextView timeTitle = ViewBindings.findChildViewById(rootView, id);
      if (timeTitle == null) {
        break missingId;
      }

      // These three IDs are the same R.id constants that ReceivingProgressComponentBinding looks
      // up; each lookup searches only under this rootView.
      id = R.id.total_progress;
      CircleProgressBar totalProgress = ViewBindings.findChildViewById(rootView, id);
      if (totalProgress == null) {
        break missingId;
      }

      id = R.id.total_progress_container;
      FrameLayout totalProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (totalProgressContainer == null) {
        break missingId;
      }

      id = R.id.transfer_animation;
      ColorAdaptiveAnimView transferAnimation = ViewBindings.findChildViewById(rootView, id);
      if (transferAnimation == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all ten children are found, and throws
      // ClassCastException if the root is of another type.
      return new RestoreProgressLayoutBinding((ConstraintLayout) rootView, headerDesc, progressBox,
          progressSummary, progressTitle, timeBox, timeSummary, timeTitle, totalProgress,
          totalProgressContainer, transferAnimation);
    }
    // id here is the ID of the lookup that broke out, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
