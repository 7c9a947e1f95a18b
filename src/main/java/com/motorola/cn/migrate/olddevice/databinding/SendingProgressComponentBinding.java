/*
 * Binds the sending_progress_component layout, which holds containers, a circular progress bar,
 * size and percentage text views, a marquee text view, an animation view and a state label.
 * inflate builds the tree and passes its root to bind. bind resolves ten children in a fixed order
 * and stores them with the root. It throws on the first missing one, so a returned binding has
 * every field set. totalContent is the root itself, so it and getRoot() are the same object.
 */
package com.motorola.cn.migrate.olddevice.databinding;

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
import com.motorola.cn.migrate.olddevice.R;
import com.motorola.cn.migrate.universal.widgets.CircleProgressBar;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class SendingProgressComponentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout amountContainer;

  @NonNull
  public final LinearLayout remainingTimeSummary;

  @NonNull
  public final ConstraintLayout timeContainer;

  @NonNull
  public final ConstraintLayout totalContent;

  @NonNull
  public final CircleProgressBar totalProgress;

  @NonNull
  public final FrameLayout totalProgressContainer;

  @NonNull
  public final MaterialTextView totalSize;

  @NonNull
  public final MoverMarqueeTV totalSizeSummary;

  @NonNull
  public final ColorAdaptiveAnimView transferAnimation;

  @NonNull
  public final MaterialTextView transferPercentage;

  @NonNull
  public final TextView transferStateText;

  private SendingProgressComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout amountContainer, @NonNull LinearLayout remainingTimeSummary,
      @NonNull ConstraintLayout timeContainer, @NonNull ConstraintLayout totalContent,
      @NonNull CircleProgressBar totalProgress, @NonNull FrameLayout totalProgressContainer,
      @NonNull MaterialTextView totalSize, @NonNull MoverMarqueeTV totalSizeSummary,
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
  public static SendingProgressComponentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendingProgressComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent informs layout params only; the view is attached below when requested, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.sending_progress_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendingProgressComponentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that was not found. Example:
    // if time_container and total_size are both absent, the error names time_container, because it
    // comes earlier in this sequence.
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

      // totalContent is not searched for; it is the root cast to ConstraintLayout. This needs no
      // id update, since it cannot be missing, but a root of another type throws
      // ClassCastException here.
      ConstraintLayout totalContent = (ConstraintLayout) rootView;

      id = R.id.total_progress;
      // Children may be custom view classes; the assignment relies on the view found under this id
      // being of the declared type.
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
      MoverMarqueeTV totalSizeSummary = ViewBindings.findChildViewById(rootView, id);
      if (totalSizeSummary == null) {
        break missingId;
      }

      id = R.id.transfer_animation;
      // A view of another class registered under transfer_animation would fail at this assignment
      // with a ClassCastException, not through the missingId path.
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

      // The root is cast again here for rootView; because totalContent came from the same cast,
      // the two fields hold one object.
      return new SendingProgressComponentBinding((ConstraintLayout) rootView, amountContainer,
          remainingTimeSummary, timeContainer, totalContent, totalProgress, totalProgressContainer,
          totalSize, totalSizeSummary, transferAnimation, transferPercentage, transferStateText);
    }
    // Builds the message from the resource name of the first missing id, for example one ending in
    // id/transfer_state_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
