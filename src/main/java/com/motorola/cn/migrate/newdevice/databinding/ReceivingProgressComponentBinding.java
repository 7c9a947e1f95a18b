/*
 * Collects typed references to the views of the receiving_progress_component layout, which has a
 * ConstraintLayout root: a circular progress bar and its container, size and percentage text, an
 * animation view, a state label and several grouping containers. Both inflate methods end in bind,
 * which looks up ten children by ID in a fixed order and stops at the first one absent. One field,
 * totalContent, is not looked up at all but is the root itself. Code that updates the progress
 * display reads the public fields rather than searching the tree.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public final class ReceivingProgressComponentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout amountContainer;

  @NonNull
  public final LinearLayout remainingTimeSummary;

  @NonNull
  public final ConstraintLayout timeContainer;

  /**
   * Same object as the private rootView; bind fills it by casting the root, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout totalContent;

  @NonNull
  public final CircleProgressBar totalProgress;

  @NonNull
  public final FrameLayout totalProgressContainer;

  @NonNull
  public final MaterialTextView totalSize;

  @NonNull
  public final LinearLayout totalSizeSummary;

  @NonNull
  public final ColorAdaptiveAnimView transferAnimation;

  @NonNull
  public final MaterialTextView transferPercentage;

  @NonNull
  public final TextView transferStateText;

  /**
   * Private, so every instance comes from bind with all eleven views already resolved.
   */
  private ReceivingProgressComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout amountContainer, @NonNull LinearLayout remainingTimeSummary,
      @NonNull ConstraintLayout timeContainer, @NonNull ConstraintLayout totalContent,
      @NonNull CircleProgressBar totalProgress, @NonNull FrameLayout totalProgressContainer,
      @NonNull MaterialTextView totalSize, @NonNull LinearLayout totalSizeSummary,
      @NonNull ColorAdaptiveAnimView transferAnimation,
      @NonNull MaterialTextView transferPercentage, @NonNull TextView transferStateText) {
    this.rootView = rootView;
    this.amountContainer = amountContainer;
    this.remainingTimeSummary = remainingTimeSummary;
    this.timeContainer = timeContainer;
    this.totalContent = totalContent;
    this.totalProgress = totalProgress;
    this.totalProgressContainer = totalProgressContainer;
    this.totalSize = totalSize;
    this.totalSizeSummary = totalSizeSummary;
    this.transferAnimation = transferAnimation;
    this.transferPercentage = transferPercentage;
    this.transferStateText = transferStateText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivingProgressComponentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not applied and the view is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivingProgressComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; attaching happens by addView below, so a
    // true flag with a null parent throws on that call.
    View root = inflater.inflate(R.layout.receiving_progress_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in declaration order and keeps the ID of the one being sought in id, so a
   * failure reports the first missing view and skips the lookups after it. Example: if
   * amount_container and remaining_time_summary are found but time_container is not, the exception
   * names R.id.time_container and total_progress is never searched for.
   */
  @NonNull
  public static ReceivingProgressComponentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.amount_container;
      ConstraintLayout amountContainer = ViewBindings.findChildViewById(rootView, id);
      if (amountContainer == null) {
        break missingId;
      }

      id = R.id.remaining_time_summary;
      LinearLayout remainingTimeSummary = ViewBindings.findChildViewById(rootView, id);
      if (remainingTimeSummary == null) {
        break missingId;
      }

      id = R.id.time_container;
      ConstraintLayout timeContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeContainer == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by ViewBindings.findChildViewById, so it needs no
      // null check and can never be the ID reported as missing; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      ConstraintLayout totalContent = (ConstraintLayout) rootView;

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

      id = R.id.total_size;
      MaterialTextView totalSize = ViewBindings.findChildViewById(rootView, id);
      if (totalSize == null) {
        break missingId;
      }

      id = R.id.total_size_summary;
      LinearLayout totalSizeSummary = ViewBindings.findChildViewById(rootView, id);
      if (totalSizeSummary == null) {
        break missingId;
      }

      id = R.id.transfer_animation;
      ColorAdaptiveAnimView transferAnimation = ViewBindings.findChildViewById(rootView, id);
      if (transferAnimation == null) {
        break missingId;
      }

      id = R.id.transfer_percentage;
      MaterialTextView transferPercentage = ViewBindings.findChildViewById(rootView, id);
      if (transferPercentage == null) {
        break missingId;
      }

      id = R.id.transfer_state_text;
      TextView transferStateText = ViewBindings.findChildViewById(rootView, id);
      if (transferStateText == null) {
        break missingId;
      }

      // rootView is cast a second time here; the first and second arguments are the same object as
      // totalContent.
      return new ReceivingProgressComponentBinding((ConstraintLayout) rootView, amountContainer,
          remainingTimeSummary, timeContainer, totalContent, totalProgress,
          totalProgressContainer, totalSize, totalSizeSummary, transferAnimation,
          transferPercentage, transferStateText);
    }
    // Only a break reaches this point, and id then holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
